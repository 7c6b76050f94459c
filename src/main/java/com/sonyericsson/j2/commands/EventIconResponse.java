package com.sonyericsson.j2.commands;

/**
 * Outgoing event icon; the image bytes as they are, header only when empty.
 */
public class EventIconResponse extends Command {

    public EventIconResponse(byte[] imageData) {
        super(COMMAND_EVENT_ICON_RSP, imageData.length);
        // An empty array leaves data null: only the header is sent.
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
