package com.sonyericsson.j2.connection;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.config.SensorConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * The local socket through which an extension receives the accessory's accelerometer samples.
 * <p>
 * It listens on the abstract-namespace local socket named {@link #SOCKET_NAME_PREFIX} followed by
 * the sensor id of the accelerometer's SensorConfig (type "Accelerometer"), e.g.
 * "com.sonyericsson.j2.sensor.1". An extension connects with
 * {@code new LocalSocket().connect(new LocalSocketAddress(name))}. One client is served at a time;
 * a new client replaces the previous one. Samples that come while no client is connected are
 * dropped.
 * <p>
 * Each sample is 24 bytes, big-endian: int accuracy, long timestamp, int x, int y, int z.
 */
public class LocalServerConnection {

    public static final String SOCKET_NAME_PREFIX = "com.sonyericsson.j2.sensor.";

    private static final String ACCELEROMETER_TYPE = "Accelerometer";
    private static final int SAMPLE_SIZE = 24;

    private final String socketName;
    private LocalServerSocket serverSocket;
    private LocalSocket client;
    private volatile boolean closed;

    public LocalServerConnection(Iterator<SensorConfig> sensors) {
        String name = null;
        while (sensors.hasNext()) {
            SensorConfig sensor = sensors.next();
            if (ACCELEROMETER_TYPE.equals(sensor.getType())) {
                name = SOCKET_NAME_PREFIX + sensor.getSensorId();
            }
        }
        socketName = name;
        try {
            serverSocket = new LocalServerSocket(socketName);
        } catch (IOException e) {
            AhaLog.d(e, "Failed opening local socket %s.", socketName);
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                acceptClients();
            }
        };
        thread.setName("LocalAcceptThread");
        thread.start();
    }

    private void acceptClients() {
        try {
            while (true) {
                LocalSocket accepted = serverSocket.accept();
                if (closed) {
                    accepted.close();
                    return;
                }
                AhaLog.d("Accepted local client on %s.", socketName);
                synchronized (this) {
                    closeClient();
                    client = accepted;
                }
            }
        } catch (IOException e) {
            AhaLog.d(e, "Stopped accepting on %s.", socketName);
        }
    }

    /**
     * Writes one sample to the connected client, if any; a failing client is dropped.
     */
    public synchronized void sendAccelerometerData(int accuracy, long timestamp, int x, int y,
            int z) {
        if (client == null) {
            return;
        }
        byte[] sample = ByteBuffer.allocate(SAMPLE_SIZE).putInt(accuracy).putLong(timestamp)
                .putInt(x).putInt(y).putInt(z).array();
        try {
            client.getOutputStream().write(sample);
        } catch (IOException e) {
            AhaLog.d(e, "Dropped local client.");
            closeClient();
        }
    }

    /**
     * Disconnects the client and stops listening.
     */
    public void close() {
        closed = true;
        synchronized (this) {
            closeClient();
        }
        if (serverSocket == null) {
            return;
        }
        try {
            // Closing the server socket does not wake a blocked accept(); a connection does.
            LocalSocket wakeUp = new LocalSocket();
            wakeUp.connect(new LocalSocketAddress(socketName));
            wakeUp.close();
            serverSocket.close();
        } catch (IOException e) {
            AhaLog.d(e, "Failed closing local socket %s.", socketName);
        }
    }

    private void closeClient() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                AhaLog.d(e, "Failed closing local client.");
            }
            client = null;
        }
    }
}
