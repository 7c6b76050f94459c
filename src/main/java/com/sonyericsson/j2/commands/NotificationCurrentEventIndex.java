package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Incoming index of the event shown in the notification; not handled.
 */
public class NotificationCurrentEventIndex extends EventCommandWithIndex {

    public NotificationCurrentEventIndex(byte[] message) throws IOException {
        super(COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, message);
    }

}
