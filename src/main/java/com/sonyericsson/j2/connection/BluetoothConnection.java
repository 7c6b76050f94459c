/*
 * Wraps a connected RFCOMM socket as a Connection. The streams come straight from the socket, and
 * two connections are the same endpoint when their remote devices have the same address. close()
 * shuts the socket once and then tells every registered observer onDisconnected(). Observers sit
 * in a copy-on-write list, so they can be added while close() is notifying them.
 */
package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A connection over a connected RFCOMM socket.
 */
public class BluetoothConnection implements Connection {

    private final BluetoothSocket socket;
    private final BluetoothDevice remoteDevice;
    private final CopyOnWriteArrayList<ConnectionObserver> observers =
            new CopyOnWriteArrayList<ConnectionObserver>();
    /**
     * Guarded by this; the first close() sets it, so later calls return early.
     */
    private boolean closed;

    public BluetoothConnection(BluetoothSocket socket) {
        // Reads the remote device from the socket itself.
        this(socket, socket.getRemoteDevice());
    }

    /**
     * Used by the connector, which knows the device it connected to.
     */
    BluetoothConnection(BluetoothSocket socket, BluetoothDevice remoteDevice) {
        this.socket = socket;
        this.remoteDevice = remoteDevice;
    }

    public BluetoothDevice getRemoteDevice() {
        return remoteDevice;
    }

    @Override
    public void addObserver(ConnectionObserver observer) {
        observers.add(observer);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public boolean isSameEndpoint(Connection other) {
        // A connection that is not a BluetoothConnection never matches, and two sockets to the
        // same device address always match.
        return other instanceof BluetoothConnection
                && remoteDevice.getAddress().equals(
                        ((BluetoothConnection) other).getRemoteDevice().getAddress());
    }

    @Override
    public void close() {
        // Only the flag is guarded: the observers take the controller's lock, and the controller
        // calls close() while holding it.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            // A failed socket close is only logged, so observers are still told.
            socket.close();
        } catch (IOException e) {
            AhaLog.d(e, "Failed closing socket.");
        }
        AhaLog.d("Closed connection to %s.", remoteDevice.getAddress());
        for (ConnectionObserver observer : observers) {
            observer.onDisconnected();
        }
    }
}
