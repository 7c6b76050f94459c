/*
 * Robolectric tests, run with shadowed local sockets, check that accelerometer samples sent by a
 * connected watch reach an extension over the local socket for sensor id 1. They also check that a
 * second extension connection takes over from the first. Each test connects the watch and opens a
 * LocalSocket client. It then starts an asynchronous read of two samples and keeps sending the
 * same acceleration message until those bytes arrive.
 */
package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sonyericsson.j2.connection.LocalServerConnection;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.ShadowLocalSockets;

/** The watch's accelerometer samples reach an extension through the local socket. */
@Config(shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class,
        ShadowLocalSockets.ShadowLocalSocket.class})
public class AccelerometerTest extends AppTestCase {

    /** The accelerometer's sensor id is 1. */
    private static final String SOCKET = LocalServerConnection.SOCKET_NAME_PREFIX + 1;

    /** Connects as an extension does. */
    private static LocalSocket connectClient() throws IOException {
        LocalSocket client = new LocalSocket();
        client.connect(new LocalSocketAddress(SOCKET));
        return client;
    }

    /** Two samples in a row, 24 bytes each. */
    private static CompletableFuture<byte[]> readSample(LocalSocket client) throws IOException {
        // The stream is taken on the test thread; only the blocking read runs on the async pool.
        final InputStream in = client.getInputStream();
        return CompletableFuture.supplyAsync(() -> {
            // Each sample is a 4-byte int accuracy, an 8-byte long timestamp and three 4-byte ints
            // for x, y and z: 4 + 8 + 12 = 24 bytes.
            byte[] sample = new byte[2 * 24];
            try {
                // readFully blocks until all 48 bytes are in, so the future completes only with
                // two whole samples; an IOException is rethrown unchecked so the future fails.
                new DataInputStream(in).readFully(sample);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return sample;
        });
    }

    /**
     * Sends accuracy 2, timestamp 256, x -200, y 100, z 1000 until the sample arrives: the app
     * takes a new client on its own thread and drops the samples that come before.
     */
    private byte[] sendUntilReceived(CompletableFuture<byte[]> sample) throws Exception {
        // Sends at most 20 times and stops early once the read has completed; every send must be
        // answered with an ACK.
        for (int i = 0; i < 20 && !sample.isDone(); i++) {
            assertNotNull(find(send("OPEN_APP_ACCELERATION", 2, 0, 0, 1, 0, 0xff, 0x38, 0, 100,
                    0x03, 0xe8), "ACK"));
        }
        // If the samples have not arrived within 5 seconds, get throws and the test fails.
        return sample.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void samplesReachTheLocalSocketClient() throws Exception {
        connectWatch();
        LocalSocket client = connectClient();
        ByteBuffer sample = ByteBuffer.wrap(sendUntilReceived(readSample(client)));
        // ByteBuffer reads big-endian by default; the loop runs twice over the 48 bytes, so both
        // samples must hold the same values.
        while (sample.hasRemaining()) {
            assertEquals(2, sample.getInt());
            assertEquals(256L, sample.getLong());
            assertEquals(-200, sample.getInt());
            assertEquals(100, sample.getInt());
            assertEquals(1000, sample.getInt());
        }
        client.close();
    }

    @Test
    public void aNewClientReplacesThePrevious() throws Exception {
        connectWatch();
        LocalSocket first = connectClient();
        // The first client must be receiving before the second connects, so the handover happens
        // on a live link.
        sendUntilReceived(readSample(first));
        LocalSocket second = connectClient();
        sendUntilReceived(readSample(second));
        // The first client's link is closed: it reads to the end.
        final InputStream in = first.getInputStream();
        // read returns -1 only at end of stream, so this future completes once the app closes the
        // first link; if the link stays open, the 5-second get below times out.
        CompletableFuture<Integer> end = CompletableFuture.supplyAsync(() -> {
            try {
                while (in.read() >= 0) {
                    continue;
                }
                return -1;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(-1, (int) end.get(5, TimeUnit.SECONDS));
        second.close();
        first.close();
    }
}
