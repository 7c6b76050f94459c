package com.sonyericsson.extras.smartwatch;

import android.content.Intent;

import com.sonyericsson.extras.smartwatch.config.NewmanLwmConfig;
import com.sonyericsson.extras.smartwatch.preferences.ExtensionPreferences;
import com.sonyericsson.extras.smartwatch.preferences.HomeActivity;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.config.LwmAhaConfig;

/**
 * Main application class.
 */
public class NewmanAha extends Aha
{

    private LwmAhaConfig config;
    private AhaEngine engine;

    @Override
    public void onCreate()
    {
        super.onCreate();
        AhaLog.d("Creating NewmanAha.");
        // The config must exist before registration and engine creation, because both use it.
        config = new NewmanLwmConfig(getVersion());
        registerWithLwm(config);
        NewmanEngineFactory engineFactory = new NewmanEngineFactory();
        // The engine stays null until onCreate has run, so getAhaEngine returns null before then.
        engine = engineFactory.createAhaEngine(this, config);
    }

    @Override
    public AhaEngine getAhaEngine()
    {
        return engine;
    }

    @Override
    public LwmAhaConfig getLwmConfig()
    {
        return config;
    }

    /**
     * @return The app icon shown at notification
     */
    @Override
    public int getIconResourceId()
    {
        return R.drawable.smartwatch_stat_icn;
    }

    /**
     * @return The app icon shown at notification during FOTA
     */
    @Override
    public int getFotaIconResourceId()
    {
        return R.drawable.smartwatch_fota_stat_icn;
    }

    /**
     * @return The app icon shown at notification when disconnected
     */
    @Override
    public int getDisconnectedIconResourceId()
    {
        return R.drawable.smartwatch_disconnected_stat_icn;
    }

    /**
     * @return Intent opening the extension preferences
     */
    @Override
    public Intent getExtensionPreferencesActivityIntent()
    {
        return new Intent(this.getBaseContext(), ExtensionPreferences.class);
    }

    /**
     * @return Intent opening the main preferences
     */
    @Override
    public Intent getMainPreferencesActivityIntent()
    {
        return new Intent(this.getBaseContext(), HomeActivity.class);
    }

    /**
     * Closes the engine, creates a new one and refreshes its aea data.
     */
    @Override
    public void resetEngine()
    {
          // The old engine is closed before its replacement is built. The same config is reused.
          engine.close();
          NewmanEngineFactory engineFactory = new NewmanEngineFactory();
          engine = engineFactory.createAhaEngine(this, config);
          // Only a reset refreshes aea data right away; onCreate does not.
          engine.refreshAeaData();
    }

}
