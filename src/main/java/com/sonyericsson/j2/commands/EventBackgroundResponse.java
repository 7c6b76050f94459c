package com.sonyericsson.j2.commands;

/**
 * Outgoing event background image; the image bytes as they are.
 */
public class EventBackgroundResponse extends Command {

    public EventBackgroundResponse(byte[] imageData) {
        super(COMMAND_EVENT_BACKGROUND_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
