/*
 * Reports the watch's fixed identity strings and capabilities; the widget size is read from
 * NewmanConsts rather than written as literals here.
 */
package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.extras.smartwatch.NewmanConsts;
import com.sonyericsson.j2.config.DeviceConfig;

/**
 * Implementation of DeviceConfig for Newman.
 * 
 */
public class NewmanDeviceConfig implements DeviceConfig {

    @Override
    public String getModel() {
        return "SmartWatch";
    }

    @Override
    public String getType() {
        // Type and subtype are empty strings rather than null, so callers can use them without a
        // null check.
        return "";
    }

    @Override
    public String getSubType() {
        return "";
    }

    @Override
    public String getMarketingName() {
        return "SmartWatch";
    }

    @Override
    public String getVendor() {
        return "Sony Ericsson";
    }

    @Override
    public String getUid() {
        // The same constant UID is returned by every instance; it does not vary per device.
        return "666";
    }

    @Override
    public String getFirmwareVersion() {
        return "1.0";
    }

    @Override
    public int getWidgetHeight() {
        // Height and width come from NewmanConsts, so changing the widget size there changes what
        // this config reports.
        return NewmanConsts.WIDGET_HEIGHT;
    }

    @Override
    public int getWidgetWidth() {
        return NewmanConsts.WIDGET_WIDTH;
    }

    @Override
    public boolean hasVibrator() {
        return true;
    }

}
