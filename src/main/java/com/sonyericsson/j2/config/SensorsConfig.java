package com.sonyericsson.j2.config;

/**
 * The sensors of the accessory.
 */
public interface SensorsConfig {

    Iterable<SensorConfig> getSensors();
}
