package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for one text block of an event.
 */
public class EventTextBlockRequest extends EventCommandWithIndex {

    private final int textBlockIndex;

    public EventTextBlockRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_TEXT_BLOCK_REQ, message);
        // The second payload byte, read unsigned.
        textBlockIndex = message[DATA_START_INDEX + 1] & 0xff;
    }

    public int getTextBlockIndex() {
        return textBlockIndex;
    }

    @Override
    public String toString() {
        return super.toString("EVENT_INDEX=%d BLOCK_INDEX=%d", eventIndex, textBlockIndex);
    }

}
