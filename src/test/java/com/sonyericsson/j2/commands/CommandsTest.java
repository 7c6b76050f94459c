/*
 * Checks the byte layouts of single command classes without going through Protocol. Incoming
 * commands are built from a whole frame and read their fields from byte 3 on. Outgoing commands
 * are compared byte for byte through toByteArray or writeToStream. The tests pin signed versus
 * unsigned reads, big-endian multi-byte values and header-only output for empty payloads.
 */
package com.sonyericsson.j2.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.content.AhaImage;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wire layouts of the command classes: incoming frames parsed, outgoing frames built.
 */
public class CommandsTest {

    /** A whole frame as Protocol hands it over: id, 2-byte length, payload. */
    private static byte[] frame(int id, int... payload) {
        // The length is stored big-endian in bytes 1 and 2; for example, a 300-byte payload gives
        // 1 then 44.
        byte[] f = new byte[3 + payload.length];
        f[0] = (byte) id;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        return f;
    }

    private static byte[] bytes(int... values) {
        // Each int keeps only its low eight bits, so 200 becomes the byte -56 and 0xFF becomes -1.
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void incomingIndexFieldsAreReadUnsignedFromByte3() throws Exception {
        // The payload is index 2, action 1, x 127 and y 200; y stays 200, so coordinates are read
        // unsigned.
        WidgetTouchEvent touch = new WidgetTouchEvent(frame(22, 2, 1, 127, 200));
        assertEquals(Command.COMMAND_WIDGET_TOUCH, touch.getId());
        assertEquals(2, touch.getIndex());
        assertEquals(Command.DATA_WIDGET_TOUCH_LONG_PRESS, touch.getAction());
        assertEquals(127, touch.getX());
        assertEquals(200, touch.getY());

        WidgetImageRequest image = new WidgetImageRequest(frame(20, 3, 2));
        assertEquals(3, image.getWidgetIndex());
        assertEquals(2, image.getScaleFactor());

        assertEquals(200, new AppSelect(frame(38, 200)).getAppIndex());
        assertEquals(3, new ProtocolVersion(frame(10, 3)).getProtocolVersion());
    }

    @Test
    public void appNameRequestFlagOneMeansImage() {
        assertTrue(new AppNameRequest(frame(34, 1, 1)).isTextImageRequested());
        assertFalse(new AppNameRequest(frame(34, 1, 0)).isTextImageRequested());
    }

    @Test
    public void eventRequestsKeepTheSignedIndexAndReadTheSecondIndexUnsigned() throws Exception {
        // 0xC8 read as a signed byte is -56, and the event index keeps that value.
        assertEquals(-56, new EventTimeRequest(frame(79, 0xC8)).getEventIndex());

        EventTextBlockRequest block = new EventTextBlockRequest(frame(77, 4, 0xC8));
        assertEquals(Command.COMMAND_EVENT_TEXT_BLOCK_REQ, block.getId());
        assertEquals(4, block.getEventIndex());
        // The same 0xC8 read as the text block index gives 200, so the second index is unsigned.
        assertEquals(200, block.getTextBlockIndex());
        assertEquals(1, new EventActionButtonSelect(frame(88, 0, 1)).getActionButtonIndex());
    }

    @Test
    public void levelNotificationMapsCodesToMenuLevelsAndUnknownCodesToUnknownLevel() {
        assertEquals(MenuLevel.WidgetLevel, new LevelNotification(frame(6, 4)).getUiLevel());
        // Code 250 has no matching level and maps to UnknownLevel instead of failing.
        assertEquals(MenuLevel.UnknownLevel, new LevelNotification(frame(6, 250)).getUiLevel());
    }

    @Test
    public void versionResponseIsTheWholePayloadAsText() {
        assertEquals("1.2.3", new VersionResponse(frame(8, '1', '.', '2', '.', '3')).getVersion());
    }

    @Test
    public void openAppTouchGivesOneStoredTouchPoint() {
        OpenAppTouch touch = new OpenAppTouch(frame(50, 3, 10, 20, 2));
        OpenAppTouchPoint point = touch.getOpenAppTouchPoint();
        // The same point object is returned on every call.
        assertSame(point, touch.getOpenAppTouchPoint());
        assertEquals(3, point.getAction());
        assertEquals(10, point.getX());
        assertEquals(20, point.getY());
        assertEquals(2, point.getDirection());
    }

    @Test
    public void openAppAccelerationReadsBigEndianTimestampAndSignedShorts() {
        OpenAppAcceleration acc = new OpenAppAcceleration(
                frame(58, 3, 0x80, 0, 0, 1, 0xFF, 0xFE, 0x01, 0x00, 0x7F, 0xFF));
        assertEquals(3, acc.getAccuracy());
        // The timestamp bytes 80 00 00 01 give 0x80000001 as a positive long, not a sign-extended
        // int.
        assertEquals(0x80000001L, acc.getTimestamp());
        // FF FE is -2, 01 00 is 256 and 7F FF is Short.MAX_VALUE, so each axis is a signed
        // big-endian short.
        assertEquals(-2, acc.getX());
        assertEquals(256, acc.getY());
        assertEquals(Short.MAX_VALUE, acc.getZ());
    }

    @Test
    public void fotaBlockRequestReadsTwoBigEndianInts() {
        FotaBlockRequest request = new FotaBlockRequest(frame(132, 0, 1, 0, 0, 0, 0, 4, 0));
        // 00 01 00 00 is 65536 and 00 00 04 00 is 1024.
        assertEquals(65536, request.getOffset());
        assertEquals(1024, request.getSize());
    }

    @Test
    public void debugGetAccValuesResponseReturnsTheWholeFrame() {
        byte[] message = frame(223, 1, 1, 0, 200);
        // The response hands back the very array it was built from, header included.
        assertSame(message, new DebugGetAccValuesResponse(message).getDoubleKnockParams());
    }

    @Test
    public void headerOnlyCommandsSendThreeBytes() {
        assertArrayEquals(bytes(1, 0, 0), new Ack().toByteArray());
        assertArrayEquals(bytes(255, 0, 0), new SyncResponse().toByteArray());
        assertArrayEquals(bytes(48, 0, 0), new OpenAppStartRequest().toByteArray());
    }

    @Test
    public void textResponsesSendHeaderAndLowByteOfEachChar() {
        // Each char contributes only its low byte, so Hi becomes 'H','i' with length 2; an empty
        // string sends just the three header bytes.
        assertArrayEquals(bytes(19, 0, 2, 'H', 'i'), new WidgetNameResponse("Hi").toByteArray());
        assertArrayEquals(bytes(80, 0, 0), new EventTimeResponse("").toByteArray());
    }

    @Test
    public void imageResponsesCopyBytesAndSendOnlyTheHeaderWhenEmpty() {
        byte[] image = bytes(9, 8, 7);
        assertArrayEquals(bytes(21, 0, 3, 9, 8, 7), new WidgetImageResponse(image).toByteArray());
        assertArrayEquals(bytes(70, 0, 0), new EventIconResponse(new byte[0]).toByteArray());
        assertArrayEquals(bytes(98, 0, 0), new EmptyNotificationIconResponse().toByteArray());

        AhaImage nameImage = new AhaImage() {
            @Override
            public byte[] getImageData(int scale) {
                return bytes(scale, 5);
            }

            @Override
            public int getWidth() {
                return 0;
            }

            @Override
            public int getHeight() {
                return 0;
            }
        };
        // The image data is requested at scale 1, which shows as the first payload byte because
        // the stub returns the scale there.
        assertArrayEquals(bytes(35, 0, 2, 1, 5), new AppNameImageResponse(nameImage).toByteArray());
    }

    @Test
    public void fixedLayoutsOfOutgoingCommands() {
        // -1 is written as the single byte 0xFF.
        assertArrayEquals(bytes(64, 0, 1, 0xFF), new EventLevelStart(-1).toByteArray());
        assertArrayEquals(bytes(72, 0, 4, 128, 110, 1, 2),
                new EventImageResponse(128, 110, bytes(1, 2)).toByteArray());
        // 330 is 0x014A, written as 1 then 0x4A after the count 3.
        assertArrayEquals(bytes(76, 0, 3, 3, 1, 0x4A),
                new EventTextBlockCountResponse(3, 330).toByteArray());
        // Even with no block data, one payload byte is sent: the second argument, 0.
        assertArrayEquals(bytes(78, 0, 1, 0), new EventTextBlockResponse(new byte[0], 0).toByteArray());
        assertArrayEquals(bytes(53, 0, 3, 10, 20, 6), new OpenAppImage(10, 20, bytes(6)).toByteArray());
    }

    @Test
    public void debugSetAccValuesSendsFlagCountAndPairs() {
        Map<Integer, Integer> params = new LinkedHashMap<Integer, Integer>();
        params.put(0, 200);
        params.put(4, 7);
        // LinkedHashMap keeps insertion order, so the pairs 0,200 and 4,7 follow flag 1 and count
        // 2 in a fixed order.
        assertArrayEquals(bytes(221, 0, 6, 1, 2, 0, 200, 4, 7),
                new DebugSetAccValues(true, params).toByteArray());
    }

    @Test
    public void notificationOnSentFiresOnWrite() throws Exception {
        final int[] sent = new int[1];
        Notification notification = new Notification(true) {
            @Override
            protected void onSent() {
                sent[0]++;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        notification.writeToStream(out);
        // onSent runs once for the write, and the single payload byte is 1 for the true flag.
        assertEquals(1, sent[0]);
        assertArrayEquals(bytes(96, 0, 1, 1), out.toByteArray());
    }
}
