package com.sonyericsson.j2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.j2.connection.ConnectionController;

/**
 * The foreground service that keeps the connection to the accessory. It connects to the address
 * it is started with (or the last one), accepts incoming connections, shows the connection status
 * in its notification and stops itself after a long time disconnected. The connection
 * controller is fetched from the application each time, since a reset replaces the engine.
 */
public class AhaService extends Service {

    /** The extra holding the Bluetooth address of the accessory to connect to. */
    private static final String EXTRA_ADDRESS = "Address";

    private Aha aha;
    private AhaNotification notification;
    private ServiceTerminator terminator;

    /**
     * Updates the notification; registered after the engine, so the AccessoryState already
     * holds the new connection state.
     */
    private final ConnectionController.AhaConnectionObserver statusObserver =
            new ConnectionController.AhaConnectionObserver() {
                @Override
                public void onConnected() {
                    notification.updateStatusText(aha, AhaService.this);
                }

                @Override
                public void onDisconnected() {
                    notification.updateStatusText(aha, AhaService.this);
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        AhaLog.d("Creating AhaService.");
        aha = (Aha) getApplication();
        notification = new AhaNotification(aha, this);
        terminator = new ServiceTerminator(this, AhaService.class);
        ConnectionController controller = getConnectionController();
        controller.addConnectionObserver(terminator);
        // A service that never connects stops after the same time as one that lost its link.
        if (!controller.isConnected()) {
            terminator.onDisconnected();
        }
        controller.addConnectionObserver(statusObserver);
        controller.startAcceptingConnections();
        aha.getAhaEngine().refreshAeaData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers no intent; the stored address is used then.
        String address = intent != null ? intent.getStringExtra(EXTRA_ADDRESS) : null;
        AhaLog.d("AhaService started with address %s.", address);
        ConnectionController controller = getConnectionController();
        controller.enableOutgoingConnections();
        if (address != null) {
            controller.connect(address);
        } else {
            controller.reconnect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AhaLog.d("Destroying AhaService.");
        notification.disable();
        stopForeground(true);
        ConnectionController controller = getConnectionController();
        controller.removeConnectionObserver(statusObserver);
        controller.removeConnectionObserver(terminator);
        terminator.stopTerminationTimer();
        controller.disableOutgoingConnections();
        controller.stopConnecting();
        controller.stopAcceptingConnections();
        controller.closeConnection();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private ConnectionController getConnectionController() {
        return aha.getAhaEngine().getConnectionController();
    }
}
