package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the text block count of an event.
 */
public class EventTextBlockCountRequest extends EventCommandWithIndex {

    public EventTextBlockCountRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ, message);
    }

}
