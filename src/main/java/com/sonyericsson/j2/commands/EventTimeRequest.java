package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the time of an event.
 */
public class EventTimeRequest extends EventCommandWithIndex {

    public EventTimeRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_TIME_REQ, message);
    }

}
