package com.sonyericsson.j2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.BluetoothConnectionController;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.DummyConnectionController;

/**
 * Builds the {@link AhaEngine} of a host app.
 */
public abstract class AhaEngineFactory {

    /**
     * Builds a new engine with all its parts.
     *
     * @param context The application context.
     * @param lwmAhaConfig The host app's LWM configuration.
     * @return The new engine.
     */
    public abstract AhaEngine createAhaEngine(Context context, LwmAhaConfig lwmAhaConfig);

    /**
     * Builds the Bluetooth connection controller, or a controller that never connects when the
     * phone has no Bluetooth adapter. Must run on a thread with a Looper.
     */
    protected ConnectionController createConnectionController(final Context context,
            final BluetoothConnectionController.BluetoothConfiguration btConfig,
            final Protocol protocol) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            AhaLog.d("No Bluetooth adapter, using a dummy connection controller.");
            return new DummyConnectionController();
        }
        return new BluetoothConnectionController(btConfig, adapter, context, protocol);
    }
}
