/*
 * Decodes the accessory's protocol version from the first payload byte.
 */
package com.sonyericsson.j2.commands;

/**
 * Incoming protocol version of the accessory.
 */
public class ProtocolVersion extends Command {

    private final int protocolVersion;

    public ProtocolVersion(byte[] message) {
        super(COMMAND_PROTOCOL_VERSION);
        // Masked so the version reads 0..255; a raw 0x80 gives 128, not -128.
        protocolVersion = getByteBuffer(message, true).get() & 0xff;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String toString() {
        return super.toString("VERSION=%d", protocolVersion);
    }

}
