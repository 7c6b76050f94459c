/*
 * Feeds raw reads into Protocol.handleIncoming and collects the parsed commands through a Handler
 * on the main looper. Frames are made of an id, a two-byte length and the payload. The tests check
 * that such frames are rebuilt across read boundaries and that a frame with an unrecognised id is
 * dropped without misaligning the next one.
 */
package com.sonyericsson.j2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.VersionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Frames from the watch reach the handler whole, however the reads cut them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest {

    private final List<Command> received = new ArrayList<Command>();

    private Protocol protocol() {
        Protocol protocol = new Protocol(RuntimeEnvironment.getApplication());
        // Commands arrive as Message.obj, so the main looper must be idled before received is
        // read.
        protocol.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add((Command) msg.obj);
            }
        });
        return protocol;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void framesSplitAcrossReadsAndEmptyFramesStayAligned() {
        Protocol protocol = protocol();
        // An empty sync request, then a version response cut after its first length byte.
        protocol.handleIncoming(bytes(254, 0, 0, 8, 0), 5);
        // The first read held frame 254 with length 0, which is already complete, plus the next
        // frame's id 8 and its high length byte. Of this read only four bytes count: the low
        // length byte 3 and the text 1.2. The 0xff past the count is ignored.
        protocol.handleIncoming(bytes(3, '1', '.', '2', 0xff), 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        assertEquals(Command.COMMAND_SYNC_REQUEST, received.get(0).getId());
        assertEquals("1.2", ((VersionResponse) received.get(1)).getVersion());
    }

    @Test
    public void unknownCommandsAreSkippedWhole() {
        Protocol protocol = protocol();
        // Id 3 with length 2 spans five bytes, so 9 and 9 are skipped and parsing resumes at id 8
        // with its one payload byte.
        protocol.handleIncoming(bytes(3, 0, 2, 9, 9, 8, 0, 1, '7'), 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("7", ((VersionResponse) received.get(0)).getVersion());
    }
}
