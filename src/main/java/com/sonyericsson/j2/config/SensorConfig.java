/*
 * Describes one accessory sensor; LocalServerConnection names its socket after the accelerometer
 * entry's sensor id.
 */
package com.sonyericsson.j2.config;

/**
 * One sensor of the accessory.
 */
public interface SensorConfig {

    String getType();

    int getSensorId();

    int getResolution();

    int getMinimumDelay();

    int getMaxRange();

    boolean supportsInterruptMode();

    String getName();
}
