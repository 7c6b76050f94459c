package com.sonyericsson.j2.commands;

/**
 * Outgoing notification standby image response without an image.
 */
public class EmptyNotificationStandbyImageResponse extends NotificationStandbyImageResponse {

    public EmptyNotificationStandbyImageResponse() {
        super(new byte[0]);
    }

}
