/*
 * Listens for a single incoming RFCOMM connection on a named service record and wraps the accepted
 * socket as a connection, for the AbstractAcceptor base to drive. Each accept call opens a fresh
 * server socket, blocks until a peer connects, then closes that listener. cancelAccept can close a
 * pending listener from another thread, which ends the blocked wait.
 */
package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.util.UUID;

public class BluetoothAcceptor extends AbstractAcceptor {

    private final String serviceName;
    private final UUID serviceUuid;
    private final BluetoothAdapter btAdapter;
    private BluetoothServerSocket serverSocket;

    public BluetoothAcceptor(String name, UUID uuid, BluetoothAdapter btAdapter) throws IOException {
        this.serviceName = name;
        this.serviceUuid = uuid;
        this.btAdapter = btAdapter;
    }

    @Override
    protected Connection accept() throws IOException {
        AhaLog.d("BluetoothSocketAccept()");
        // A new listener is opened on every call, since the previous one was closed after its
        // accept.
        serverSocket = btAdapter.listenUsingRfcommWithServiceRecord(serviceName, serviceUuid);
        BluetoothSocket acceptedSocket = serverSocket.accept();
        closeServerSocket();
        //closeServerSocket() would stop accepting further incoming connections
        return new BluetoothConnection(acceptedSocket);
    }

    @Override
    protected void cancelAccept() {
        try {

            if (serverSocket != null) {
                closeServerSocket();
            }
            AhaLog.d("Cancelled acceptor.");
        } catch (IOException e) {
            AhaLog.d(e, "Failed cancelling accept.");
        }
    }

    /**
     * Clears the field after closing so that cancelAccept's null check skips a listener that
     * accept has already closed.
     */
    private synchronized void closeServerSocket() throws IOException {
        serverSocket.close();
        serverSocket = null;
    }

}
