package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the action button count of an event.
 */
public class EventActionButtonsCountRequest extends EventCommandWithIndex {

    public EventActionButtonsCountRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ, message);
    }

}
