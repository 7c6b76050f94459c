/*
 * Builds a control image frame from two coordinates and the image bytes copied after them.
 */
package com.sonyericsson.j2.commands;

/**
 * Outgoing control image: [x u8][y u8][image bytes].
 */
public class OpenAppImage extends Command {

    public OpenAppImage(int x, int y, byte[] imageData) {
        super(COMMAND_OPEN_APP_IMAGE, 2 + imageData.length);
        // Coordinates keep only their low 8 bits, so each must be 0 to 255.
        data[0] = (byte) x;
        data[1] = (byte) y;
        System.arraycopy(imageData, 0, data, 2, imageData.length);
    }

}
