package com.sonyericsson.j2.commands;

/**
 * Outgoing app icon; the image bytes as they are.
 */
public class AppIconResponse extends Command {

    public AppIconResponse(byte[] imageData) {
        super(COMMAND_APP_ICON_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
