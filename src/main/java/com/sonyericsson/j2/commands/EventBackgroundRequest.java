package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the background image of an event.
 */
public class EventBackgroundRequest extends EventCommandWithIndex {

    public EventBackgroundRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_BACKGROUND_REQ, message);
    }

}
