package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the icon of an event.
 */
public class EventIconRequest extends EventCommandWithIndex {

    public EventIconRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_ICON_REQ, message);
    }

}
