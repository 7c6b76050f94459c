/*
 * Gathers the six configuration objects for the watch into one LwmAhaConfig. All six are created
 * together in the constructor, and each getter returns that same instance on every call, so
 * callers share one object per aspect of the configuration.
 */
package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.j2.config.DeviceConfig;
import com.sonyericsson.j2.config.DisplayConfig;
import com.sonyericsson.j2.config.HostAppConfig;
import com.sonyericsson.j2.config.InputConfig;
import com.sonyericsson.j2.config.LedConfig;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.config.SensorsConfig;

/**
 * Implementation of SmartWatch config.
 * 
 */
public class NewmanLwmConfig implements LwmAhaConfig {

    /**
     * Every field is assigned exactly once, in the constructor, and never replaced.
     */
    private HostAppConfig hostAppConfig;
    private DeviceConfig deviceConfig;
    private DisplayConfig displayConfig;
    private SensorsConfig sensorConfig;
    private InputConfig inputConfig;
    private LedConfig ledConfig;

    /**
     * Constructor
     */
    public NewmanLwmConfig(String version) {
        // The version string is passed only to the host-app config; the other configs take no
        // arguments.
        hostAppConfig = new NewmanHostAppConfig(version);
        deviceConfig = new NewmanDeviceConfig();
        displayConfig = new NewmanDisplayConfig();
        // NewmanSensorsConfig holds a list containing just the accelerometer config.
        sensorConfig = new NewmanSensorsConfig();
        inputConfig = new NewmanInputConfig();
        ledConfig = new NewmanLedConfig();
    }

    @Override
    public HostAppConfig getHostAppConfig() {
        return hostAppConfig;
    }

    @Override
    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    /**
     * Despite its singular name, this returns the aggregate that lists all sensors.
     */
    @Override
    public SensorsConfig getSensorConfig() {
        return sensorConfig;
    }

    @Override
    public InputConfig getInputConfig() {
        return inputConfig;
    }

    @Override
    public LedConfig getLedConfig() {
        return ledConfig;
    }
}
