/*
 * Extends the base engine so that the watch's clock-type preference stays in step with the stored
 * setting. The engine registers itself as a settings observer when built, and it sends a
 * PrefChanged clock-type command each time that setting changes and once version compatibility
 * with the watch is verified.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.Context;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.commands.PrefChanged;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaEventObserver;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.SourceProvider;
import com.sonyericsson.j2.fota.FotaController;

/**
 * The AhaEngine instantiated from {@link NewmanEngineFactory}.
 */
public class NewmanEngine extends AhaEngine
        implements NewmanStoredAhaSettings.NewmanSettingsObserver {

    /**
     * The settings parameter is typed NewmanStoredAhaSettings, rather than the base settings type,
     * so that the engine can register as its observer and later cast it back.
     */
    public NewmanEngine(final Context context, final AccessoryState accessoryState,
            final ConnectionController connectionController,
            final NewmanStoredAhaSettings ahaSettings, final AhaIntentSender ahaIntentSender,
            final LwmAhaConfig lwmAhaConfig, final AhaImageFactory ahaImageFactory,
            final AeaFactory aeaFactory, final AeaProvider aeaProvider,
            final SourceProvider sourceProvider, final EventProvider eventProvider,
            final FotaController fotaController, final LocalServerConnection localServerConnection,
            final AhaEventObserver ahaEventObserver, final ControlLevelAeaStack controlAeaStack) {
        super(context, accessoryState, connectionController, ahaSettings,
                ahaIntentSender, lwmAhaConfig, ahaImageFactory, aeaFactory, aeaProvider,
                sourceProvider, eventProvider, fotaController, localServerConnection,
                ahaEventObserver,
                controlAeaStack);
        ahaSettings.addNewmanSettingsObserver(this);
    }

    /**
     * The cast relies on getAhaSettings returning the settings given to the constructor; each call
     * sends the value as it is stored at that moment.
     */
    private void sendClockTypeToNewman() {
        final NewmanStoredAhaSettings newmanSettings = (NewmanStoredAhaSettings) getAhaSettings();
        getCommandSender().sendCommand(
                new PrefChanged(PrefChanged.PREFERENCE_CLOCK_TYPE, newmanSettings.getClockType()));
    }

    @Override
    public void onClockTypeChanged() {
        sendClockTypeToNewman();
    }

    @Override
    public void onVersionCompatibilityVerified() {
        // The clock type is sent before the base class handles the verification, so the watch gets
        // it as soon as compatibility is confirmed.
        sendClockTypeToNewman();
        super.onVersionCompatibilityVerified();
    }
}
