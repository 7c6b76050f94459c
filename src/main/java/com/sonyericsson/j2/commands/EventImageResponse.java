/*
 * Builds an event image frame with the size bytes ahead of the copied image.
 */
package com.sonyericsson.j2.commands;

/**
 * Outgoing event image: [width u8][height u8][image bytes].
 */
public class EventImageResponse extends Command {

    public EventImageResponse(int width, int height, byte[] imageData) {
        super(COMMAND_EVENT_IMAGE_RSP, 2 + imageData.length);
        // Width and height keep only their low 8 bits, so 200 is sent as is but 256 becomes 0.
        data[0] = (byte) width;
        data[1] = (byte) height;
        System.arraycopy(imageData, 0, data, 2, imageData.length);
    }

}
