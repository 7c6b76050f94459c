package com.sonyericsson.j2.commands;

/**
 * Incoming request for the text of the latest event.
 */
public class NotificationLatestEventTextRequest extends Command {

    public NotificationLatestEventTextRequest() {
        super(COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ);
    }

}
