/*
 * Runs the Bluetooth acceptor, connector, connection wrapper and address storage against
 * Robolectric's Bluetooth shadows. The acceptor is expected to open a new server socket for each
 * accept and to report each link to its observer until it is stopped. The connector reports
 * onConnecting before its socket's connect returns, and later reports onConnected or onFailure. A
 * connection wraps one socket's streams and notifies its observers once on close. Address storage
 * persists across instances, and the connector stores nothing there itself.
 */
package com.sonyericsson.j2.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Bluetooth connection types under Robolectric's Bluetooth shadows. Callbacks come from the
 * acceptor's and connector's own threads, so they are collected in queues and awaited.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private static final String WATCH = "00:11:22:33:44:55";
    private static final String OTHER_WATCH = "00:11:22:33:44:66";
    /**
     * The same service UUID is used for the listening and the connecting sockets throughout.
     */
    private static final UUID SERVICE_UUID =
            UUID.fromString("8e780503-0000-1000-8000-00805f9b34fb");
    /**
     * Upper bound, in seconds, for each wait on a callback or on the acceptor's socket.
     */
    private static final long TIMEOUT_S = 5;

    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(WATCH);
    }

    @Test
    public void acceptorReportsConnectionAndKeepsAccepting() throws Exception {
        BluetoothAcceptor acceptor = new BluetoothAcceptor("AHA", SERVICE_UUID, adapter);
        RecordingAcceptorObserver observer = new RecordingAcceptorObserver();
        acceptor.startAcceptingConnections(observer);
        assertTrue(acceptor.isListening());

        // The acceptor's socket is created on its own thread, so the test polls for it before
        // simulating a device.
        BluetoothServerSocket first = awaitServerSocket(acceptor, null);
        shadowOf(first).deviceConnected(device);
        // onConnected carries a BluetoothConnection for the device that connected.
        Connection c1 = observer.connections.poll(TIMEOUT_S, TimeUnit.SECONDS);
        assertNotNull(c1);
        assertEquals(WATCH, ((BluetoothConnection) c1).getRemoteDevice().getAddress());

        // One server socket per accept(): the acceptor listens again on a fresh one.
        BluetoothServerSocket second = awaitServerSocket(acceptor, first);
        shadowOf(second).deviceConnected(adapter.getRemoteDevice(OTHER_WATCH));
        Connection c2 = observer.connections.poll(TIMEOUT_S, TimeUnit.SECONDS);
        assertNotNull(c2);
        // Different remote addresses give different endpoints.
        assertFalse(c1.isSameEndpoint(c2));
        assertTrue(acceptor.isListening());

        acceptor.stopAcceptingConnections();
        assertFalse(acceptor.isListening());
        // Stopping fires onStopped exactly once and reports no failure.
        assertEquals(1, observer.stopped.get());
        assertTrue(observer.failures.isEmpty());
    }

    @Test
    public void bluetoothConnectionCarriesBytesAndClosesOnce() throws Exception {
        BluetoothServerSocket server =
                adapter.listenUsingRfcommWithServiceRecord("AHA", SERVICE_UUID);
        BluetoothSocket socket = shadowOf(server).deviceConnected(device);
        BluetoothConnection connection = new BluetoothConnection(socket);
        AtomicInteger disconnects = new AtomicInteger();
        // The observer counts disconnect notifications.
        connection.addObserver(disconnects::incrementAndGet);

        // Bytes written to the shadow's feeder appear on the connection's input stream, and bytes
        // written to its output stream reach the shadow's sink.
        shadowOf(socket).getInputStreamFeeder().write(new byte[] {1, 2, 3});
        byte[] in = new byte[3];
        assertEquals(3, connection.getInputStream().read(in));
        assertArrayEquals(new byte[] {1, 2, 3}, in);

        connection.getOutputStream().write(new byte[] {4, 5});
        byte[] out = new byte[2];
        assertEquals(2, shadowOf(socket).getOutputStreamSink().read(out));
        assertArrayEquals(new byte[] {4, 5}, out);

        // A second wrapper over the same socket counts as the same endpoint.
        assertTrue(connection.isSameEndpoint(new BluetoothConnection(socket)));
        connection.close();
        // The second close must not notify again, so the count stays at 1.
        connection.close();
        assertEquals(1, disconnects.get());
    }

    @Test
    public void connectorReportsConnectedWithoutBlockingAndStoresNothing() throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
        // blockConnect holds the shadow socket's connect() until unblockConnect is called.
        shadowOf(socket).blockConnect();
        RecordingConnectorObserver observer = new RecordingConnectorObserver();

        new BluetoothConnector(device, SERVICE_UUID).connect(observer);
        // connect() has returned although the socket's connect() is still blocked.
        assertTrue(observer.connecting.poll(TIMEOUT_S, TimeUnit.SECONDS));
        assertTrue(observer.connections.isEmpty());

        shadowOf(socket).unblockConnect();
        // After unblocking, the connection for the same device arrives from the connector's
        // thread.
        Connection c = observer.connections.poll(TIMEOUT_S, TimeUnit.SECONDS);
        assertNotNull(c);
        assertEquals(WATCH, ((BluetoothConnection) c).getRemoteDevice().getAddress());
        assertTrue(observer.failures.isEmpty());
        // Storing the address is the controller's job.
        assertNull(new PersistantAddressStorage(context).getAddress());
    }

    @Test
    public void connectorReportsFailure() throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
        // The shadow throws the set exception from connect() once the socket is closed.
        socket.close();
        shadowOf(socket).setConnectException(new IOException("Connection refused"));
        RecordingConnectorObserver observer = new RecordingConnectorObserver();

        new BluetoothConnector(device, SERVICE_UUID).connect(observer);

        // The exception's message reaches onFailure unchanged.
        assertEquals("Connection refused", observer.failures.poll(TIMEOUT_S, TimeUnit.SECONDS));
        assertTrue(observer.connections.isEmpty());

        // A cancelled attempt has been replaced by a newer one, which reports for itself.
        BluetoothConnector replaced = new BluetoothConnector(device, SERVICE_UUID);
        replaced.cancelConnect();
        replaced.connect(observer);
        assertTrue(observer.connecting.poll(TIMEOUT_S, TimeUnit.SECONDS));
        // A full second passes without a failure report.
        assertNull(observer.failures.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void addressStorageSurvivesNewInstance() {
        // The first read finds no stored address, and the address then written is kept across new
        // instances built on the same context.
        assertNull(new PersistantAddressStorage(context).getAddress());
        new PersistantAddressStorage(context).setAddress(WATCH);
        assertEquals(WATCH, new PersistantAddressStorage(context).getAddress());
    }

    /**
     * Waits for the acceptor's current server socket, other than the given previous one.
     */
    private static BluetoothServerSocket awaitServerSocket(BluetoothAcceptor acceptor,
            BluetoothServerSocket previous) throws Exception {
        // Reads the private serverSocket field by reflection, polling every 10 ms until it holds a
        // socket other than previous or the deadline passes.
        Field field = BluetoothAcceptor.class.getDeclaredField("serverSocket");
        field.setAccessible(true);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_S);
        while (System.currentTimeMillis() < deadline) {
            BluetoothServerSocket s = (BluetoothServerSocket) field.get(acceptor);
            if (s != null && s != previous) {
                return s;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Acceptor did not listen");
    }

    /**
     * Turns observer callbacks from the acceptor's thread into queues that the test thread can
     * wait on with a timeout.
     */
    private static class RecordingAcceptorObserver implements AcceptorObserver {
        final BlockingQueue<Connection> connections = new LinkedBlockingQueue<Connection>();
        final BlockingQueue<String> failures = new LinkedBlockingQueue<String>();
        final AtomicInteger stopped = new AtomicInteger();

        @Override
        public void onAccepting() {
        }

        @Override
        public void onConnected(Connection c) {
            connections.add(c);
        }

        @Override
        public void onFailure(String msg) {
            // BlockingQueue rejects null elements, so a null message is stored as the text null
            // instead of throwing on the callback thread.
            failures.add(String.valueOf(msg));
        }

        @Override
        public void onStopped() {
            stopped.incrementAndGet();
        }
    }

    private static class RecordingConnectorObserver implements ConnectorObserver {
        /**
         * onConnecting carries no data, so each call queues true just so the test can await it.
         */
        final BlockingQueue<Boolean> connecting = new LinkedBlockingQueue<Boolean>();
        final BlockingQueue<Connection> connections = new LinkedBlockingQueue<Connection>();
        final BlockingQueue<String> failures = new LinkedBlockingQueue<String>();

        @Override
        public void onConnected(Connection c) {
            connections.add(c);
        }

        @Override
        public void onConnecting() {
            connecting.add(true);
        }

        @Override
        public void onFailure(String msg) {
            failures.add(String.valueOf(msg));
        }
    }
}
