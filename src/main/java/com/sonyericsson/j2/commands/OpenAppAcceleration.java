/*
 * Decodes one accelerometer sample into an accuracy, an unsigned timestamp and three signed axis
 * readings, exposed through getters and printed by toString.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Incoming accelerometer sample: [accuracy u8][timestamp u32][x s16][y s16][z s16], big-endian.
 */
public class OpenAppAcceleration extends Command {

    private final int accuracy;
    private final long timestamp;
    private final int x;
    private final int y;
    private final int z;

    public OpenAppAcceleration(byte[] message) {
        super(COMMAND_OPEN_APP_ACCELERATION);
        // The reads consume 11 payload bytes in frame order; swapping any two would mix up the
        // fields.
        ByteBuffer bb = getByteBuffer(message, true);
        accuracy = bb.get() & 0xff;
        // The mask widens the 32-bit value to an unsigned long: raw 0xFFFFFFFF gives 4294967295,
        // not -1.
        timestamp = bb.getInt() & 0xffffffffL;
        // Axes stay signed: raw 0xFF38 reads as -200.
        x = bb.getShort();
        y = bb.getShort();
        z = bb.getShort();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public String toString() {
        return super.toString("ACCURACY=%d TIMESTAMP=%d X=%d Y=%d Z=%d", accuracy, timestamp, x, y, z);
    }

}
