package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.j2.config.SensorConfig;
import com.sonyericsson.j2.config.SensorsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of AccessorySensorsConfig. It contains a list with one sensor,
 * the accelerometer sensor.
 * 
 */
public class NewmanSensorsConfig implements SensorsConfig {

    List<SensorConfig> sensors;

    /**
     * Constructs a NewmanSensorsConfig. It creates a list of sensors (with only
     * the accelerometer sensor).
     */
    public NewmanSensorsConfig() {
        // The list holds exactly the one accelerometer entry. getSensors returns this list itself,
        // not a copy.
        sensors = new ArrayList<SensorConfig>();
        sensors.add(new NewmanAccelerometerSensorConfig());
    }

    @Override
    public Iterable<SensorConfig> getSensors() {
        return sensors;
    }
}
