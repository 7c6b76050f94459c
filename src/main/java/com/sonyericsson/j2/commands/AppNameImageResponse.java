package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.content.AhaImage;

/**
 * Outgoing app name as an image; the image bytes (scale 1) as they are.
 */
public class AppNameImageResponse extends Command {

    public AppNameImageResponse(AhaImage image) {
        this(image.getImageData(1));
    }

    private AppNameImageResponse(byte[] imageData) {
        super(COMMAND_APP_NAME_RSP, imageData.length);
        if (imageData.length > 0) {
            System.arraycopy(imageData, 0, data, 0, imageData.length);
        }
    }

}
