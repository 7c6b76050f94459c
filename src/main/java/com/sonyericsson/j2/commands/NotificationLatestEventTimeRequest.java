package com.sonyericsson.j2.commands;

/**
 * Incoming request for the time of the latest event.
 */
public class NotificationLatestEventTimeRequest extends Command {

    public NotificationLatestEventTimeRequest() {
        super(COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ);
    }

}
