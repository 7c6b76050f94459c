package com.sonyericsson.j2.commands;

/**
 * Incoming touch on the new-event notification.
 */
public class NotificationTouchEvent extends Command {

    public NotificationTouchEvent() {
        super(COMMAND_NOTIFICATION_TOUCH);
    }

}
