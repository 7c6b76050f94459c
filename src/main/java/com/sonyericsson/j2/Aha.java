package com.sonyericsson.j2;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.lwm.LwmAhaRegistratorImpl;

/**
 * The abstract application class of the application that holds the AhaEngine.
 */
public abstract class Aha extends Application {
    /**
     * Returns the {@link AhaEngine} of the application.
     */
    public abstract AhaEngine getAhaEngine();

    /**
     * Resets the AhaEngine.
     */
    public abstract void resetEngine();

    /**
     * Returns the intent for launching the main preference activity for the extension.
     * @return The preferences activity intent.
     */
    public abstract Intent getMainPreferencesActivityIntent();

    /**
     * Returns the intent for launching the extension's preference activity.
     * @return The preferences activity intent.
     */
    public abstract Intent getExtensionPreferencesActivityIntent();

    /**
     * Returns the LWM configuration of the extension.
     * @return The LWM config of the extension.
     */
    public abstract LwmAhaConfig getLwmConfig();

    /**
     * Returns the (small) icon resource ID to use in various UI:s.
     * @return The small icon resource Id for this extension.
     */
    public abstract int getIconResourceId();

    /**
     * Returns the (small) icon resource ID to use in various UI:s during fota.
     * Defaults to {@link #getIconResourceId()} if not overloaded.
     * @return The small icon resource Id during fota.
     */
    public int getFotaIconResourceId() {
        // Subclasses override this to show a different icon during fota.
        return getIconResourceId();
    }

    /**
     * Returns resource ID of a disconnected icon to use in various UI:s.
     * Defaults to {@link #getIconResourceId()} if not overloaded.
     * @return The small icon resource Id in disconnection.
     */
    public int getDisconnectedIconResourceId() {
        return getIconResourceId();
    }

    /**
     * Registers the extension with LWM.
     *
     * @return true if registration was successful, false else.
     */
    public boolean registerWithLwm(final LwmAhaConfig config) {
        // Any exception from registering is logged and reported as false, the same as a refused
        // registration.
        boolean registrationResult = false;
        LwmAhaRegistratorImpl registrator = new LwmAhaRegistratorImpl(getContentResolver());
        try {
            registrationResult = registrator.registerAha(config);
        } catch (Exception e) {
            AhaLog.d(e, "Failed registering AHA with LWM.");
        }

        return registrationResult;
    }

    /**
     * Retrieves the application version.
     * Can be overridden to return custom version string.
     * @return The application version. (Example "1.0.0")
     */
    public String getVersion() {
        // Returned as-is when the package cannot be found. versionName itself can still be null
        // when none is declared.
        String version = "0.0.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AhaLog.d(e, "Failed retrieving version.");
        }

        return version;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logs are tagged with the concrete subclass's simple name, so each extension logs under
        // its own tag.
        AhaLog.setLogTag(getClass().getSimpleName());
    }
}
