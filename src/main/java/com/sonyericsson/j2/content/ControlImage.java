package com.sonyericsson.j2.content;

/**
 * An image for the accessory's control level, placed at x, y on the screen. Immutable, so one
 * instance can be queued and sent any number of times.
 */
public class ControlImage {
    private final AhaImage image;
    private final int x;
    private final int y;

    /**
     * Creates a control image.
     * @param image The image to show.
     * @param x Horizontal offset on the accessory screen.
     * @param y Vertical offset on the accessory screen.
     */
    public ControlImage(final AhaImage image, final int x, final int y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    /**
     * @return The image to show.
     */
    public AhaImage getImage() {
        return image;
    }

    /**
     * @return Horizontal offset on the accessory screen.
     */
    public int getX() {
        return x;
    }

    /**
     * @return Vertical offset on the accessory screen.
     */
    public int getY() {
        return y;
    }
}
