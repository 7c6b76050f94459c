/*
 * Owns at most one Bluetooth link to a remote device, opened either by an outgoing connector or by
 * an incoming acceptor, and carries commands and bytes over it. Connect and stop requests are
 * posted to the handler of the thread that built the controller, and connectors run there. A new
 * connection starts a looper-backed write thread that drains queued commands and a read thread
 * that feeds raw bytes to the protocol. Observer inner classes update the shared connection,
 * connecting flag and threads under the controller's lock, then tell the registered observers. The
 * last connected address is persisted so that reconnect can reuse it, including a reconnect
 * triggered by a write with no connection.
 */
package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.commands.Command;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.UUID;

public class BluetoothConnectionController implements ConnectionController {

    private final BluetoothAdapter btAdapter;
    private final BluetoothConfiguration btConfig;

    private Connection connection;
    private Acceptor acceptor;
    private BluetoothConnector connector;
    /**
     * Bound to the looper of the constructing thread, so the constructor must run on a thread that
     * has one. Connector work and read-thread closes run there.
     */
    private final Handler connectionHandler;
    /**
     * Assigned on the write thread once its looper is prepared. Until then, sendCommand drops
     * commands.
     */
    private Handler mWriteHandler;
    private ReadThread readThread;
    private WriteThread writeThread;
    private boolean isConnecting;
    private boolean disabled;
    /**
     * Incremented on each disconnect the connection reports, and cleared only by
     * resetDisconnectCount.
     */
    private int disconnectCount;
    private final Protocol protocol;

    private final PersistantAddressStorage addressStorage;

    private AcceptorObserver acceptorObserver = new ControllerAcceptorObserver();
    private final ConnectionObserver connectionObserver = new ControllerConnectionObserver();
    private final ConnectorObserver connectorObserver = new ControllerConnectorObserver();
    private final LinkedList<AhaConnectionObserver> mAhaConnectionObservers = new LinkedList<AhaConnectionObserver>();

    public BluetoothConnectionController(BluetoothConfiguration btConfig,
            BluetoothAdapter btAdapter, Context context, Protocol protocol) {
        this.protocol = protocol;
        connectionHandler = new Handler();
        this.btAdapter = btAdapter;
        this.btConfig = btConfig;
        addressStorage = new PersistantAddressStorage(context);
    }

    /**
     * Called under the controller lock from both observers. The connection field is set before the
     * threads start because the new read thread captures it at construction.
     */
    public synchronized void handleNewConnection(Connection c) {
        c.addObserver(connectionObserver);
        connector = null;
        connection = c;
        startReadingAndWriting();

        // The cast requires a BluetoothConnection. The stored address is what reconnect dials
        // later.
        addressStorage.setAddress(((BluetoothConnection) c).getRemoteDevice().getAddress());
    }

    /**
     * Makes further connect attempts be ignored until outgoing connections are enabled again.
     */
    @Override
    public void disableOutgoingConnections() {
        disabled = true;
    }

    @Override
    public void enableOutgoingConnections() {
        disabled = false;
    }

    @Override
    public synchronized void addConnectionObserver(AhaConnectionObserver ahaConnectionObserver) {
        mAhaConnectionObservers.add(ahaConnectionObserver);
    }

    @Override
    public synchronized void removeConnectionObserver(AhaConnectionObserver ahaConnectionObserver) {
        mAhaConnectionObservers.remove(ahaConnectionObserver);
    }

    @Override
    public synchronized void closeConnection() {
        // The connecting flag is cleared even when there is no connection, so a later reconnect is
        // not blocked by it.
        isConnecting = false;
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public synchronized void connect(String address) {
        connectWithObserver(address, connectorObserver);
    }

    @Override
    public synchronized void reconnect() {
        String lastAddress = addressStorage.getAddress();
        // Does nothing when no address has ever been stored or when an attempt is already
        // underway.
        if (lastAddress != null && !isConnecting) {
            connect(lastAddress);
        }
    }

    private void connectWithObserver(String address, final ConnectorObserver connectorObserver) {
        // Checked before the address is parsed, so a disabled controller does not report even an
        // invalid address.
        if (disabled) {
            AhaLog.d("Ignored connect, disabled.");
            return;
        }
        try {
            // An address the adapter cannot parse throws IllegalArgumentException. The failure is
            // then reported to the observer synchronously, and the flag below stays unset.
            final BluetoothDevice device = btAdapter.getRemoteDevice(address);
            // Set before posting, so reconnect calls that arrive before the connector runs are
            // ignored.
            isConnecting = true;
            connectionHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler thread, so any earlier connector is cancelled before the
                    // new one starts, and only one is outstanding.
                    if (connector != null) {
                        connector.cancelConnect();
                        connector = null;
                    }

                    connector = new BluetoothConnector(device, btConfig.getAhaClientUUID());
                    connector.connect(connectorObserver);
                }
            });
        } catch (IllegalArgumentException e) {
            AhaLog.d("Ignored connect, invalid address: %s.", address);
            connectorObserver.onFailure("Invalid address");
        }
    }

    /**
     * Creates a Bluetooth acceptor, falling back to a dummy acceptor if creation fails.
     *
     * @param serverUuid the Bluetooth UUID associated with AHA server
     * @param serverName the Unique name associated to this server
     * @param adapter Bluetooth adapter
     * @return Usable Acceptor.
     */
    private Acceptor createAcceptor(UUID serverUuid, String serverName, BluetoothAdapter adapter) {
        // Building a BluetoothAcceptor can throw IOException. In that case the dummy stands in and
        // only logs.
        Acceptor acceptor;
        try {
            acceptor = new BluetoothAcceptor(serverName, serverUuid, adapter);
        } catch (IOException ex) {
            AhaLog.d(ex, "Failed to create connection acceptor.");
            acceptor = new DummyAcceptor();
        }
        return acceptor;
    }

    /**
     * Null when the connection is down.
     */
    private synchronized OutputStream getOutputStream() throws IOException {
        return connection != null ? connection.getOutputStream() : null;
    }

    public int getDisconnectCount() {
        return disconnectCount;
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public boolean isConnecting() {
        return isConnecting;
    }
    private synchronized void notifyAhaConnectionObserverConnected() {
        for (AhaConnectionObserver observer: mAhaConnectionObservers) {
            observer.onConnected();
        }
    }

    private synchronized void notifyAhaConnectionObserverDisconnected() {
        for (AhaConnectionObserver observer: mAhaConnectionObservers) {
            observer.onDisconnected();
        }
    }

    public void resetDisconnectCount() {
        disconnectCount = 0;
    }

    @Override
    public void sendCommand(Command cmd) {
        // The command is queued with what 0 and written later on the write thread by WriteHandler.
        if (mWriteHandler == null) {
            AhaLog.d("Skipped sending, not connected.");
            return;
        }
        try {
            mWriteHandler.obtainMessage(0, cmd).sendToTarget();
        } catch (Exception e) {
            AhaLog.d(e, "Failed sending command.");
        }
    }

    @Override
    public synchronized void startAcceptingConnections() {
        // A DummyAcceptor counts as not listening, so a later call retries creating a real
        // acceptor.
        if (acceptor != null && !(acceptor instanceof DummyAcceptor)) {
            AhaLog.d("Already listening, continues listening.");
            return;
        }
        acceptor = createAcceptor(btConfig.getAhaServerUUID(), "AHA", btAdapter);
        acceptor.startAcceptingConnections(acceptorObserver);
    }

    private void startReadingAndWriting() {
        // Any previous writer and reader are stopped first, so each new connection has exactly one
        // of each.
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }

        writeThread = new WriteThread();
        writeThread.start();

        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        // The read thread gets the connection handler so that it can post the close of its socket
        // back to that thread.
        readThread = new ReadThread(connectionHandler);
        readThread.start();
    }

    @Override
    public synchronized void stopAcceptingConnections() {
        if (acceptor != null) {
            acceptor.stopAcceptingConnections();
            acceptor = null;
        }
    }

    @Override
    public void stopConnecting() {
        // Posted rather than run directly, so it executes after any connect runnable already
        // queued and stops the connector that runnable created.
        connectionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.stopConnecting();
                }
            }
        });
    }

    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * Reports that it is never listening and does nothing, so startAcceptingConnections keeps
     * trying to replace it.
     */
    private class DummyAcceptor implements Acceptor {
        @Override
        public void startAcceptingConnections(AcceptorObserver observer) {
            AhaLog.d("Skipped accepting connections. Something is wrong with the Bluetooth device.");
        }
        @Override
        public void stopAcceptingConnections() {}
        @Override
        public boolean isListening() {
            return false;
        }
    }

    private class WriteHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                Command cmd = (Command) msg.obj;
                OutputStream out = getOutputStream();
                // With no connection the command is dropped, not retried, and a reconnect to the
                // last stored address is requested instead.
                if (out == null) {
                    AhaLog.d("Skipped sending %s, connection is down.", cmd.toString());
                    reconnect();
                } else {
                    cmd.writeToStream(out);
                    AhaLog.d("Sent: %s.", cmd.toString());
                }
            } catch (ClassCastException ex) {
                AhaLog.d(ex, "Bad command sent to write handler.");
            } catch (IOException ex) {
                AhaLog.d(ex, "Cannot write command due to connection error.");
                // A write error closes the connection.
                closeConnection();
            }
        }
    }

    private class ReadThread extends Thread {
        /**
         * The handler that receives the posted close of this thread's connection.
         */
        private Handler handler;
        // The connection this thread reads. Once it is replaced, its failing read must not close
        // the new one.
        private final Connection readConnection = connection;
        private ReadThread(Handler handler) {
            this.handler = handler;
            setName("BtReadThread");
        }

        /**
         * Posts the close to the connection handler instead of closing on the read thread.
         */
        private void closeConnectionOnThreadThatCreatedSocket() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    readConnection.close();
                }
            });
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Reads at most 100 bytes at a time.
                    byte[] buffer = new byte[100];
                    // Reads up to 100 bytes at a time. At end of stream read returns -1, and that
                    // count is passed to the protocol unchanged.
                    int bytesRead = readConnection.getInputStream().read(buffer);
                    protocol.handleIncoming(buffer, bytesRead);
                } catch (Exception e) {
                    closeConnectionOnThreadThatCreatedSocket();
                    AhaLog.d("Can't read from InputStream as connection is closed.", e);
                    return;
                }
            }
        }
    }

    private class WriteThread extends Thread {
        public WriteThread() {
            setName("BtWriteThread");
            // Writes run at the highest thread priority.
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            // The handler is created after prepare, so its messages are handled on this thread
            // until its looper quits.
            Looper.prepare();
            mWriteHandler = new WriteHandler();
            Looper.loop();
        }

        @Override
        public void interrupt() {
            // Quitting the looper makes run return and drops any commands still queued.
            if (mWriteHandler != null) {
                mWriteHandler.getLooper().quit();
            }
            super.interrupt();
        }
    }

    private final class ControllerConnectionObserver implements ConnectionObserver {
        @Override
        public void onDisconnected() {
            // Clears the connection and the protocol's partial incoming state, notifies the
            // observers, then stops both threads under the lock.
            synchronized (BluetoothConnectionController.this) {
                disconnectCount++;
                connection = null;
                protocol.resetIncomingDataVariables();
                notifyAhaConnectionObserverDisconnected();
                if (readThread != null) {
                    readThread.interrupt();
                    readThread = null;
                }

                if (writeThread != null) {
                    writeThread.interrupt();
                    writeThread = null;
                }
            }
        }
    }

    private final class ControllerAcceptorObserver implements AcceptorObserver {
        @Override
        public void onAccepting() {
            AhaLog.d("Acceptor accepting...");
        }
        @Override
        public void onConnected(Connection c) {
            AhaLog.d("Acceptor accepted connection.");
            synchronized (BluetoothConnectionController.this) {
                // Only one remote device is served at a time. A new link from the same endpoint
                // replaces the old one, and a link from any other endpoint is closed.
                if (connection != null) {
                    if (!connection.isSameEndpoint(c)) {
                        AhaLog.d("Rejected incoming connection. Cannot handle two devices simultaneously.");
                        c.close();
                        return;
                    }
                    connection.close();
                }
                handleNewConnection(c);
            }
            notifyAhaConnectionObserverConnected();
        }

        @Override
        public void onFailure(String msg) {
            AhaLog.d("Acceptor failed: %s.", msg);
        }
        @Override
        public void onStopped() {
            AhaLog.d("Acceptor stopped.");
            synchronized (BluetoothConnectionController.this) {
                // Clearing the field lets the next startAcceptingConnections create a new
                // acceptor.
                acceptor = null;
            }
        }
    }

    private final class ControllerConnectorObserver implements ConnectorObserver {
        @Override
        public void onConnected(Connection c) {
            AhaLog.d("Connector established connection.");
            synchronized (BluetoothConnectionController.this) {
                // A connection accepted meanwhile is closed and replaced, just as the acceptor
                // replaces one.
                isConnecting = false;
                // A connection accepted meanwhile is replaced, as the acceptor replaces one.
                if (connection != null) {
                    connection.close();
                }
                handleNewConnection(c);
            }
            notifyAhaConnectionObserverConnected();
        }

        @Override
        public void onConnecting() {
            synchronized (BluetoothConnectionController.this) {
                isConnecting = true;
            }
        }

        @Override
        public void onFailure(String msg) {
            // Clearing the flag lets a later reconnect try again.
            isConnecting = false;
            AhaLog.d("Connector failed connecting: %s", msg);
        }
    }

    /**
     * The client UUID is used for outgoing connects and the server UUID for the listener.
     */
    public interface BluetoothConfiguration {
        public UUID getAhaClientUUID();
        public UUID getAhaServerUUID();
    }
}
