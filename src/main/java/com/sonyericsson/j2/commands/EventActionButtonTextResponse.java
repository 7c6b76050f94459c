package com.sonyericsson.j2.commands;

/**
 * Outgoing action button text image; the image bytes as they are, header only when empty.
 */
public class EventActionButtonTextResponse extends Command {

    public EventActionButtonTextResponse(byte[] imageData) {
        super(COMMAND_EVENT_ACTION_BUTTON_TEXT_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
