package com.sonyericsson.j2.commands;

/**
 * Incoming request for the standby image of the last notified event.
 */
public class NotificationStandbyImageRequest extends Command {

    public NotificationStandbyImageRequest() {
        super(COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ);
    }

}
