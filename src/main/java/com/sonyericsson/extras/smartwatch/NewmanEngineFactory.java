/*
 * Builds the whole engine graph for the watch in one pass and returns it. Each collaborator is
 * created once and the same instance is passed to every consumer, so the connection controller,
 * settings, accessory state, control stack, providers and level switcher are shared by the
 * handler, observer and engine. Objects are created in dependency order. The two links that need
 * both ends to exist, the protocol's handler and the engine as version-compatibility observer, are
 * set after both objects are built.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.Context;

import com.sonyericsson.extras.smartwatch.image.NewmanImageFactory;
import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaEngineFactory;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaIntentSenderImpl;
import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.CachingEventProvider;
import com.sonyericsson.j2.content.CachingSourceProvider;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.LwmEventProvider;
import com.sonyericsson.j2.content.LwmSourceProvider;
import com.sonyericsson.j2.content.SourceProvider;
import com.sonyericsson.j2.fota.FirmwareFetcher;
import com.sonyericsson.j2.fota.FotaController;

/**
 * Nothing is cached in the factory; each call to createAhaEngine builds a fresh, independent
 * graph.
 */
public class NewmanEngineFactory extends AhaEngineFactory {

    @Override
    public AhaEngine createAhaEngine(final Context context, final LwmAhaConfig lwmAhaConfig) {
        // Instantiate required objects (in right order due to dependencies)
        final NewmanBluetoothConfig btConfig = new NewmanBluetoothConfig();
        // The protocol is created without a handler because the handler needs the connection
        // controller, which itself needs the protocol; the handler is attached afterwards.
        final Protocol protocol = new Protocol(context);
        // The connection controller later acts as the command sender for the handler and the
        // engine.
        final ConnectionController connController =
        				createConnectionController(context, btConfig, protocol);
        final ControlLevelAeaStack controlAeaStack = new ControlLevelAeaStack();
        final NewmanStoredAhaSettings ahaSettings = new NewmanStoredAhaSettings(context);
        final AccessoryState accessoryState = new AccessoryState();
        final NewmanImageFactory ahaImageFactory = new NewmanImageFactory(context);
        final AhaIntentSender ahaIntentSender = new AhaIntentSenderImpl(context);
        // The event provider needs this source provider, so the source provider must be built
        // first; both wrap the content-resolver providers in caching layers.
        final SourceProvider sourceProvider =
                new CachingSourceProvider(new LwmSourceProvider(context
                        .getContentResolver()));
        final EventProvider eventProvider =
                new CachingEventProvider(new LwmEventProvider(ahaImageFactory, context
                        .getContentResolver(), sourceProvider, ahaSettings), ahaSettings);
        // One level switcher is shared by the extension factory and the event observer.
        final LevelSwitcher levelSwitcher =
                new LevelSwitcher(accessoryState, controlAeaStack, connController, ahaSettings);
        final AeaFactory aeaFactory =
                new NewmanAeaFactory(ahaImageFactory, ahaIntentSender, eventProvider,
                        sourceProvider, accessoryState, connController, ahaSettings
                                .getWidgetSortSettings(), ahaSettings.getAppSortSettings(),
                        ahaSettings, levelSwitcher);
        // The host app package name from the config is passed in with the settings and extension
        // factory.
        final NewmanAeaProvider aeaProvider =
                new NewmanAeaProvider(ahaSettings, aeaFactory, context.getContentResolver(),
                        context, lwmAhaConfig.getHostAppConfig().getAhaPackageName());
        // The firmware is read from the app's raw resource.
        final FirmwareFetcher firmwareFetcher =
                new FirmwareFetcher(R.raw.firmware, context);
        final FotaController fotaController =
                new FotaController(context, accessoryState, firmwareFetcher, connController);
        // The local server connection gets an iterator over the sensors listed in the config.
        final LocalServerConnection localServerConnection =
                new LocalServerConnection(lwmAhaConfig.getSensorConfig().getSensors().iterator());
        // The connection controller is passed as the handler's AhaCommandSender, so every reply
        // goes out through it.
        final NewmanCommandHandler commandHandler =
                new NewmanCommandHandler(connController, aeaProvider, ahaImageFactory,
                        accessoryState, ahaSettings, ahaIntentSender, eventProvider, fotaController,
                        localServerConnection, controlAeaStack, context);
        // From this point, commands decoded by the protocol are delivered to the handler.
        protocol.setHandler(commandHandler);
        final NewmanAhaEventObserver ahaEventObserver =
                new NewmanAhaEventObserver(
                        connController, ahaSettings, accessoryState, sourceProvider, eventProvider,
                        levelSwitcher);
        final NewmanEngine engine =
                new NewmanEngine(context, accessoryState, connController, ahaSettings,
                        ahaIntentSender, lwmAhaConfig, ahaImageFactory, aeaFactory, aeaProvider,
                        sourceProvider, eventProvider, fotaController, localServerConnection,
                        ahaEventObserver, controlAeaStack);
        // Without this registration, onVersionCompatibilityVerified would never reach the engine
        // and the clock type would be sent only when the setting changes.
        commandHandler.addVersionCompatibilityObserver(engine);

        return engine;
    }

}
