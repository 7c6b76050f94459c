package com.sonyericsson.j2.commands;

/**
 * Outgoing notification standby image; the image bytes as they are.
 */
public class NotificationStandbyImageResponse extends Command {

    public NotificationStandbyImageResponse(byte[] imageData) {
        super(COMMAND_NOTIFICATION_STANDBY_IMAGE_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
