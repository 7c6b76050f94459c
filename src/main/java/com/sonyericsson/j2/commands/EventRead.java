package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming notice that an event has been read.
 */
public class EventRead extends EventCommandWithIndex {

    public EventRead(byte[] message) throws IOException {
        super(COMMAND_EVENT_READ, message);
    }

}
