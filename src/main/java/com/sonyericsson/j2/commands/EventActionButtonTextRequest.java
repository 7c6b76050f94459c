package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming request for the text of an event's action button.
 */
public class EventActionButtonTextRequest extends EventCommandWithIndex {

    private final int actionButtonIndex;

    public EventActionButtonTextRequest(byte[] message) throws IOException {
        super(COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ, message);
        // The second payload byte, read unsigned.
        actionButtonIndex = message[DATA_START_INDEX + 1] & 0xff;
    }

    public int getActionButtonIndex() {
        return actionButtonIndex;
    }

    @Override
    public String toString() {
        return super.toString("EVENT_INDEX=%d BUTTON_INDEX=%d", eventIndex, actionButtonIndex);
    }

}
