package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

/**
 * ImageEncoders are used for turning bitmap data to LWM-readable bitmap data.
 * 
 */
public interface ImageEncoder {
    /**
     * Encodes numRows rows starting at startRow; the byte layout depends on the implementation.
     */
    public byte[] convert(Bitmap bmp, int startRow, int numRows);
}
