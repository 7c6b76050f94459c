package com.sonyericsson.j2;

/**
 * Which of the host app's APIs an AEA uses: notification, widget, control and sensor, in that
 * order. Nothing asks about the sensor API.
 */
public class ApiUsageConfig {

    private final boolean notification;
    private final boolean widget;
    private final boolean control;

    public ApiUsageConfig(boolean notification, boolean widget, boolean control, boolean sensor) {
        this.notification = notification;
        this.widget = widget;
        this.control = control;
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
}
