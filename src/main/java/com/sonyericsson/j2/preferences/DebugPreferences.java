/*
 * Debug preference screen that shows the connection state and lets the user connect or disconnect,
 * reset the disconnect counter, call startUpgrade on the FOTA controller, send EnterDfuMode and
 * open the double-knock screen. A Handler repaints the connection state once a second while
 * statusUpdateEnabled is true. onCreate sets the flag after the first updateUI, and onDestroy
 * clears it. The Connect preference's title, written by updateUI, decides whether a click connects
 * or disconnects.
 */
package com.sonyericsson.j2.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.EnterDfuMode;
import com.sonyericsson.j2.connection.BluetoothConnectionController;
import com.sonyericsson.j2.connection.ConnectionController;

public class DebugPreferences extends PreferenceActivity {

    boolean statusUpdateEnabled;
    private Preference connectPref;
    /**
     * Bound to the looper of the thread that constructs the activity; the status runnables run
     * there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Ends the once-a-second status updates.
        statusUpdateEnabled = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, defaults from the XML are written only if they have not been
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.debug_preferences, false);
        addPreferencesFromResource(R.xml.debug_preferences);

        // The cast assumes the engine's controller is a BluetoothConnectionController; any other
        // type throws ClassCastException here.
        final BluetoothConnectionController controller =
                (BluetoothConnectionController) ((Aha)getApplicationContext())
                .getAhaEngine().getConnectionController();

        final Preference disconnectionCountPref = findPreference("debugDisconnectionsCount");
        disconnectionCountPref.setSummary(controller.getDisconnectCount() + " (tap to reset)");
        disconnectionCountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                controller.resetDisconnectCount();
                // The summary is rebuilt after the reset so it shows the new count instead of the
                // old one.
                disconnectionCountPref.setSummary(controller.getDisconnectCount() + " (tap to reset)");
                return true;
            }
        });

        connectPref = findPreference("debugConnect");
        connectPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The title acts as the state flag here: it reads "Connect" only when updateUI
                // found the link neither connected nor connecting.
                if (connectPref.getTitle().toString().compareTo("Connect") == 0) {
                    connect();
                } else {
                    disconnect();
                }
                return true;
            }
        });

        Preference fotaReboot = findPreference("debugFotaReboot");
        fotaReboot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((Aha)getApplicationContext()).getAhaEngine().getFotaController().startUpgrade();
                return true;
            }
        });

        Preference knockPref = findPreference("debugKnock");
        String pkg = ((Aha)getApplication()).getLwmConfig().getHostAppConfig().getAhaPackageName();
        // When the host package name contains this text, the knock entry is removed entirely and
        // no listener is attached.
        if (pkg.contains("smartwirelessheadsetpro")) {
            getPreferenceScreen().removePreference(knockPref);
        } else {
            knockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getBaseContext(), DebugDoubleKnockPreferences.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference enterDfuModePref = findPreference("enterDfuModePref");
        enterDfuModePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AhaEngine ahaEngine = ((Aha)getApplication()).getAhaEngine();
                AhaCommandSender ahaCommandSender = ahaEngine.getCommandSender();
                ahaCommandSender.sendCommand(new EnterDfuMode());
                return true;
            }
        });
        // Fills the connect entry right away, since the first delayed update only comes a second
        // later.
        updateUI();
        statusUpdateEnabled = true;
        scheduleStatusUpdate();
    }

    /**
     * Each run repaints and posts the next run 1000 ms later. Once the flag is false, the pending
     * runnable still runs once but neither repaints nor reposts, which ends the chain.
     */
    private void scheduleStatusUpdate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (statusUpdateEnabled) {
                    updateUI();
                    scheduleStatusUpdate();
                }
            }
        }, 1000);
    }

    /**
     * Connected takes priority over connecting in the summary, and the title is Connect only when
     * both are false; e.g. while connecting, the summary is Connecting... and the title is
     * Disconnect.
     */
    protected void updateUI() {
        AhaEngine ahaEngine = ((Aha)getApplication()).getAhaEngine();
        ConnectionController connController = ahaEngine.getConnectionController();

        boolean isConnected = connController.isConnected();
        boolean isConnecting = connController.isConnecting();
        if (isConnected) {
            connectPref.setSummary("Connected");
        } else if (isConnecting) {
            connectPref.setSummary("Connecting...");
        } else {
            connectPref.setSummary("Disconnected");
        }
        if (!isConnected && !isConnecting) {
            connectPref.setTitle("Connect");
        } else {
            connectPref.setTitle("Disconnect");
        }
    }

    private void connect() {
        AhaEngine ahaEngine = ((Aha)getApplication()).getAhaEngine();
        ConnectionController connControl = ahaEngine.getConnectionController();
        // reconnect is used even for a first connect from this screen.
        connControl.reconnect();
    }

    private void disconnect() {
        AhaEngine ahaEngine = ((Aha)getApplication()).getAhaEngine();
        ConnectionController connControl = ahaEngine.getConnectionController();
        // The next timed updateUI picks up the new state after the close.
        connControl.closeConnection();
    }
}
