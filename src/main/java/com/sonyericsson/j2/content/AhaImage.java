package com.sonyericsson.j2.content;

/**
 * An image in the format the accessory expects.
 */
public interface AhaImage {

    /**
     * Gets the image data.
     * @param scale The factor to scale the image down by; 1 keeps the full size.
     * @return The image data.
     */
    byte[] getImageData(int scale);

    /**
     * Gets the width of the full size image.
     * @return The width in pixels.
     */
    int getWidth();

    /**
     * Gets the height of the full size image.
     * @return The height in pixels.
     */
    int getHeight();
}
