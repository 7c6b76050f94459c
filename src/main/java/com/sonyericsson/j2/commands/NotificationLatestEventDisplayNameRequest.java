package com.sonyericsson.j2.commands;

/**
 * Incoming request for the display name of the latest event.
 */
public class NotificationLatestEventDisplayNameRequest extends Command {

    public NotificationLatestEventDisplayNameRequest() {
        super(COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ);
    }

}
