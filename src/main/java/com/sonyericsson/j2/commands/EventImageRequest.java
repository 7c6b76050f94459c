package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the image of an event.
 */
public class EventImageRequest extends EventCommandWithIndex {

    public EventImageRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_IMAGE_REQ, message);
    }

}
