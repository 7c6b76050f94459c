/*
 * Decodes the accessory's version text, held for getVersion and toString.
 */
package com.sonyericsson.j2.commands;

import java.nio.charset.StandardCharsets;

/**
 * Incoming version of the accessory; the whole payload is ASCII text.
 */
public class VersionResponse extends Command {

    private final String version;

    public VersionResponse(byte[] message) {
        super(COMMAND_VERSION_RESPONSE);
        // Takes every byte after the header; a header-only frame gives an empty string, and bytes
        // above 127 decode as the replacement character.
        version = new String(message, DATA_START_INDEX, message.length - DATA_START_INDEX,
                StandardCharsets.US_ASCII);
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return super.toString("VERSION=%s", version);
    }

}
