package com.sonyericsson.j2.config;

/**
 * The configuration a host app registers with LWM: the host app itself and its accessory.
 */
public interface LwmAhaConfig {

    HostAppConfig getHostAppConfig();

    DeviceConfig getDeviceConfig();

    DisplayConfig getDisplayConfig();

    SensorsConfig getSensorConfig();

    InputConfig getInputConfig();

    LedConfig getLedConfig();
}
