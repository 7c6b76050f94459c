package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the display name of an event.
 */
public class EventDisplayNameRequest extends EventCommandWithIndex {

    public EventDisplayNameRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_DISPLAY_NAME_REQ, message);
    }

}
