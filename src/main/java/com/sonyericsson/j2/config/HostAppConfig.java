package com.sonyericsson.j2.config;

/**
 * The host app's registration data: package, version, icon size and the API versions it offers
 * (0 for an API it does not offer).
 */
public interface HostAppConfig {

    String getAhaPackageName();

    String getVersion();

    int getIconWidth();

    int getIconHeight();

    int usesNotificationApiVersion();

    int usesWidgetApiVersion();

    int usesControlApiVersion();

    int usesSensorApiVersion();
}
