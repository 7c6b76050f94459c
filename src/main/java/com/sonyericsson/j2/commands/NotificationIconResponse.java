package com.sonyericsson.j2.commands;

/**
 * Outgoing notification icon; the image bytes as they are.
 */
public class NotificationIconResponse extends Command {

    public NotificationIconResponse(byte[] imageData) {
        super(COMMAND_NOTIFICATION_ICON_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
