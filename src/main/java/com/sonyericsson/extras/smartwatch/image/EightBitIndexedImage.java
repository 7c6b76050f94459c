package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

/**
 * Represents an image, using palette-based indexed color values. Reduces
 * images to 8 bit palettes.
 * 
 */
public class EightBitIndexedImage extends IndexedImage {
    private final EightBitIndexedImageEncoder imageConverter = new EightBitIndexedImageEncoder();

    /**
     * IndexedImage converts the bitmap to RGB565 before any encoding.
     */
    public EightBitIndexedImage(Bitmap bmp) {
        super(bmp);
    }

    @Override
    protected byte[] extractIndexedFromRgba8888Bitmap(Bitmap bmp, int rowOffset,
            int rowCount) {
        return imageConverter.convert(bmp, rowOffset, rowCount);
    }
}
