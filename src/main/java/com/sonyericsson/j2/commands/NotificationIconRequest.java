package com.sonyericsson.j2.commands;

/**
 * Incoming request for the icon of the last notified event.
 */
public class NotificationIconRequest extends Command {

    public NotificationIconRequest() {
        super(COMMAND_NOTIFICATION_ICON_REQ);
    }

}
