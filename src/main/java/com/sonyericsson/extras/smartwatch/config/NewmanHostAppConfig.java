/*
 * Holds the host application's package name, its API levels and its icon size as constants, plus a
 * version string supplied by the caller.
 */
package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.j2.config.HostAppConfig;

/**
 * Implementation of HostAppConfig.
 *
 */

public class NewmanHostAppConfig implements HostAppConfig {

    /**
     * Set once by the constructor; getVersion() returns it exactly as passed in, including null.
     */
    private String version;

    public NewmanHostAppConfig(String applicationVersion) {
        version = applicationVersion;
    }

    @Override
    public String getAhaPackageName() {
        return "com.sonyericsson.extras.smartwatch";
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public int getIconWidth() {
        // Icons are declared as 32 by 32 pixels.
        return 32;
    }

    @Override
    public int getIconHeight() {
        return 32;
    }

    @Override
    public int usesNotificationApiVersion() {
        // Each of the four API version methods reports level 1.
        return 1;
    }

    @Override
    public int usesWidgetApiVersion() {
        return 1;
    }

    @Override
    public int usesControlApiVersion() {
        return 1;
    }

    @Override
    public int usesSensorApiVersion() {
        return 1;
    }
}
