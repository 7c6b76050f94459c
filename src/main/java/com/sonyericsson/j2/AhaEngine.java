package com.sonyericsson.j2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.commands.LevelInvalidate;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaEventObserver;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.LwmAeaProvider;
import com.sonyericsson.j2.content.SourceProvider;
import com.sonyericsson.j2.content.WidgetImageUpdateObserver;
import com.sonyericsson.j2.fota.FotaController;

/**
 * Holds the parts of one host app engine and joins them: the connection state goes into the
 * AccessoryState, widget extensions are asked for images when the accessory shows widgets, and
 * updated widget images make the accessory fetch them again. {@link #close()} undoes the joins.
 */
public class AhaEngine implements CommandHandler.VersionCompatibilityObserver,
        ConnectionController.AhaConnectionObserver, AccessoryState.AccessoryStateObserver,
        WidgetImageUpdateObserver {

    private final Context context;
    private final AccessoryState accessoryState;
    private final ConnectionController connectionController;
    private final StoredAhaSettings storedAhaSettings;
    private final AhaImageFactory ahaImageFactory;
    private final AeaProvider aeaProvider;
    private final SourceProvider sourceProvider;
    private final EventProvider eventProvider;
    private final FotaController fotaController;
    private final LocalServerConnection localServerConnection;
    private final AhaEventObserver ahaEventObserver;
    private final ControlLevelAeaStack controlAeaStack;

    /**
     * Clears cached images and redraws the widgets when the locale changes, since the images
     * hold localized texts.
     */
    private final BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AhaLog.d("Locale changed, refreshing graphics.");
            ahaImageFactory.clearCachedResources();
            aeaProvider.refreshGraphics();
        }
    };

    public AhaEngine(final Context context, final AccessoryState accessoryState,
            final ConnectionController connectionController,
            final StoredAhaSettings storedAhaSettings, final AhaIntentSender ahaIntentSender,
            final LwmAhaConfig lwmAhaConfig, final AhaImageFactory ahaImageFactory,
            final AeaFactory aeaFactory, final AeaProvider aeaProvider,
            final SourceProvider sourceProvider, final EventProvider eventProvider,
            final FotaController fotaController, final LocalServerConnection localServerConnection,
            final AhaEventObserver ahaEventObserver, final ControlLevelAeaStack controlAeaStack) {
        this.context = context;
        this.accessoryState = accessoryState;
        this.connectionController = connectionController;
        this.storedAhaSettings = storedAhaSettings;
        this.ahaImageFactory = ahaImageFactory;
        this.aeaProvider = aeaProvider;
        this.sourceProvider = sourceProvider;
        this.eventProvider = eventProvider;
        this.fotaController = fotaController;
        this.localServerConnection = localServerConnection;
        this.ahaEventObserver = ahaEventObserver;
        this.controlAeaStack = controlAeaStack;

        controlAeaStack.setup(connectionController, accessoryState);
        eventProvider.addEventObserver(ahaEventObserver);
        aeaProvider.setWidgetImageUpdateObserver(this);
        accessoryState.addObserver(this);
        connectionController.addConnectionObserver(this);
        context.registerReceiver(localeChangedReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public ConnectionController getConnectionController() {
        return connectionController;
    }

    public AccessoryState getAccessoryState() {
        return accessoryState;
    }

    /**
     * Returns the sender of commands to the accessory, which is the connection controller.
     */
    public AhaCommandSender getCommandSender() {
        return connectionController;
    }

    public AeaProvider getAeaProvider() {
        return aeaProvider;
    }

    public StoredAhaSettings getAhaSettings() {
        return storedAhaSettings;
    }

    public FotaController getFotaController() {
        return fotaController;
    }

    public ControlLevelAeaStack getControlLevelAeaStack() {
        return controlAeaStack;
    }

    public AhaImageFactory getAhaImageFactory() {
        return ahaImageFactory;
    }

    /**
     * Reads the AEA:s from LWM again.
     */
    public void refreshAeaData() {
        aeaProvider.refresh();
    }

    /**
     * Releases the engine: observers, receiver, providers and the connection. The
     * AccessoryState has no way to remove an observer; it belongs to this engine alone and goes
     * with it.
     */
    public void close() {
        AhaLog.d("Closing engine.");
        connectionController.removeConnectionObserver(this);
        aeaProvider.setWidgetImageUpdateObserver(null);
        eventProvider.removeEventObserver(ahaEventObserver);
        context.unregisterReceiver(localeChangedReceiver);

        eventProvider.close();
        sourceProvider.close();
        localServerConnection.close();
        if (aeaProvider instanceof LwmAeaProvider) {
            ((LwmAeaProvider) aeaProvider).close();
        }
        storedAhaSettings.close();

        // A command sent to a closed controller would otherwise make it connect again.
        connectionController.disableOutgoingConnections();
        connectionController.stopAcceptingConnections();
        connectionController.stopConnecting();
        connectionController.closeConnection();
    }

    /**
     * Called when the accessory's protocol version has been accepted.
     */
    @Override
    public void onVersionCompatibilityVerified() {
        accessoryState.markAsSyncedWithAccessory();
    }

    @Override
    public void onConnected() {
        accessoryState.setConnected(true);
    }

    /**
     * The watch leaves the control level with the link, so the controlling AEA:s are stopped.
     */
    @Override
    public void onDisconnected() {
        accessoryState.setConnected(false);
        controlAeaStack.stopAllControllingAeas();
    }

    /**
     * When the accessory enters a level that shows widgets, the widget extensions are asked to
     * start sending images.
     */
    @Override
    public void onLevelChanged(MenuLevel previousLevel, MenuLevel currentLevel) {
        if (accessoryState.isAllowingWidgetUpdates()
                && !accessoryState.wasAllowingWidgetUpdates()) {
            for (Aea aea : aeaProvider.getWidgetList()) {
                if (aea.usesWidgetApi()) {
                    aea.sendWidgetRefreshImageStartIntent();
                }
            }
        }
    }

    @Override
    public void onBaseLevelChanged(MenuLevel previousBaseLevel, MenuLevel currentBaseLevel) {
    }

    /**
     * While the accessory shows widgets, a new widget image makes it fetch the images again.
     */
    @Override
    public void onWidgetImageUpdated(Aea aea) {
        if (accessoryState.isAllowingWidgetUpdates()) {
            AhaLog.d("Widget image of %s updated, invalidating accessory level.", aea.getName());
            connectionController.sendCommand(new LevelInvalidate(0));
        }
    }
}
