package com.sonyericsson.j2;

/**
 * Which of the host app's APIs an AEA uses.
 */
public class ApiUsageConfig {

    private final boolean notification;
    private final boolean widget;
    private final boolean control;
    private final boolean sensor;

    public ApiUsageConfig(boolean notification, boolean widget, boolean control, boolean sensor) {
        this.notification = notification;
        this.widget = widget;
        this.control = control;
        this.sensor = sensor;
    }

    public boolean usesNotificationApi() {
        return notification;
    }

    public boolean usesWidgetApi() {
        return widget;
    }

    public boolean usesControlApi() {
        return control;
    }

    public boolean usesSensorApi() {
        return sensor;
    }
}
