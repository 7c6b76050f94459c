/*
 * Describes the watch's single accelerometer to the host framework with fixed values, deriving the
 * resolution from the maximum range.
 */
package com.sonyericsson.extras.smartwatch.config;

import android.hardware.SensorManager;

import com.sonyericsson.j2.config.SensorConfig;

/**
 * Implementation of SensorConfig for the accelerometer.
 *
 */
public class NewmanAccelerometerSensorConfig implements SensorConfig {
    @Override
    public String getType() {
        return "Accelerometer";
    }

    @Override
    public int getSensorId() {
        return 1;
    }

    @Override
    public int getResolution() {
        // Integer division by getMaxRange(): 32767 / 157 = 208, with the fraction dropped;
        // getMaxRange() must stay non-zero or this throws ArithmeticException.
        return Short.MAX_VALUE / getMaxRange();
    }

    @Override
    public int getMinimumDelay() {
        return 100;
    }

    @Override
    public int getMaxRange() {
        // GRAVITY_EARTH (about 9.80665) times 16 is about 156.9, which rounds to 157.
        return Math.round(SensorManager.GRAVITY_EARTH * 4f * 4f);
    }

    @Override
    public boolean supportsInterruptMode() {
        return true;
    }

    @Override
    public String getName() {
        return "SmartWatch Accelerometer";
    }
}
