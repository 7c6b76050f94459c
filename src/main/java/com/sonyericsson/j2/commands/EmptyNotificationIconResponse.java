package com.sonyericsson.j2.commands;

/**
 * Outgoing notification icon response without an image.
 */
public class EmptyNotificationIconResponse extends NotificationIconResponse {

    public EmptyNotificationIconResponse() {
        super(new byte[0]);
    }

}
