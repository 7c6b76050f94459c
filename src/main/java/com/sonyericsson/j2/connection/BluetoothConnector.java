package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Makes one outgoing RFCOMM connection to a device's service UUID on a thread of its own, so
 * connect() returns at once.
 */
public class BluetoothConnector {

    private final BluetoothDevice device;
    private final UUID uuid;
    private BluetoothSocket socket;
    private volatile boolean stopped;
    /** Set by cancelConnect: a newer attempt has taken over and reports for itself. */
    private volatile boolean cancelled;

    public BluetoothConnector(BluetoothDevice device, UUID uuid) {
        this.device = device;
        this.uuid = uuid;
    }

    /**
     * Tells the observer onConnecting(), then onConnected() or onFailure(), from the connect
     * thread.
     */
    public void connect(final ConnectorObserver observer) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                observer.onConnecting();
                try {
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(uuid);
                    synchronized (BluetoothConnector.this) {
                        socket = s;
                    }
                    s.connect();
                    if (stopped) {
                        // Stopped while connecting: the late connection is not used.
                        s.close();
                        failed("Stopped connecting");
                    } else {
                        observer.onConnected(new BluetoothConnection(s, device));
                    }
                } catch (IOException e) {
                    AhaLog.d(e, "Failed connecting to %s.", device.getAddress());
                    failed(e.getMessage());
                }
            }

            private void failed(String msg) {
                if (!cancelled) {
                    observer.onFailure(msg);
                }
            }
        };
        thread.setName("BtConnectThread");
        thread.start();
    }

    /**
     * Aborts a pending connect by closing its socket; the failure is not reported, since the
     * attempt that replaces it reports for itself.
     */
    public synchronized void cancelConnect() {
        cancelled = true;
        stopped = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AhaLog.d(e, "Failed cancelling connect.");
            }
        }
    }

    /**
     * Lets a pending connect run to its end without forcing it, but drops its connection.
     */
    public void stopConnecting() {
        stopped = true;
    }
}
