package com.sonyericsson.j2.config;

/**
 * The accessory device of a host app.
 */
public interface DeviceConfig {

    String getModel();

    String getType();

    String getSubType();

    String getMarketingName();

    String getVendor();

    String getUid();

    String getFirmwareVersion();

    int getWidgetHeight();

    int getWidgetWidth();

    boolean hasVibrator();
}
