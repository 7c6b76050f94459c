package com.sonyericsson.j2.commands;

/**
 * Incoming request to clear the notified events.
 */
public class NotificationClearEvents extends Command {

    public NotificationClearEvents() {
        super(COMMAND_NOTIFICATION_CLEAR_EVENTS);
    }

}
