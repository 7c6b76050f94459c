package com.sonyericsson.j2.commands;

/**
 * Outgoing widget image; the image bytes as they are.
 */
public class WidgetImageResponse extends Command {

    public WidgetImageResponse(byte[] imageData) {
        super(COMMAND_WIDGET_IMAGE_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
