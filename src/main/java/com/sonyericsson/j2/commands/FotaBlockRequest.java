/*
 * Decodes an accessory's request for one slice of the firmware, giving where the slice starts and
 * how many bytes it spans.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Incoming request for a firmware block: [offset][size], big-endian 4-byte ints.
 */
public class FotaBlockRequest extends Command {

    private final int offset;
    private final int size;

    public FotaBlockRequest(byte[] message) {
        super(COMMAND_FOTA_BLOCK_REQ);
        // Offset is read before size, matching the frame order.
        ByteBuffer bb = getByteBuffer(message, true);
        // getInt is signed, so a value above 0x7FFFFFFF reads as negative.
        offset = bb.getInt();
        size = bb.getInt();
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return super.toString("OFFSET=%d SIZE=%d", offset, size);
    }

}
