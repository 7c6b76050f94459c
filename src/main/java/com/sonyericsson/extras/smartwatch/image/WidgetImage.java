/*
 * Holds a bitmap converted once, in the constructor, into 10-bit indexed data, together with its
 * width and height, and serves them through AhaImage.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.sonyericsson.j2.content.AhaImage;

public class WidgetImage implements AhaImage {

    private final byte[] tenBitIndexedData;
    private int width;
    private int height;

    public WidgetImage(Bitmap bitmap) {
        // Get data out of incoming bitmap
        TenBitIndexedImage tbii = new TenBitIndexedImage(bitmap);
        // Only the unscaled data is extracted, and it is computed once.
        tenBitIndexedData = tbii.getImageData(0);
        width = tbii.getWidth();
        height = tbii.getHeight();
    }

    @Override
    public byte[] getImageData(int scaleFactor) {
        // scaleFactor is ignored. Every call returns the same array instance, so callers share it.
        return tenBitIndexedData;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
