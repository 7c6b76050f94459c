/*
 * Base class that converts a bitmap to RGB565 once, at construction, and records its size. Each
 * getImageData call then hands the whole bitmap, rows 0 to height, to the subclass's row-range
 * encoder and logs how long the encoding took.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.AhaImage;

/**
 * An image that is converted to RGB565 and encoded into an indexed color
 * format.
 * 
 */
public abstract class IndexedImage implements AhaImage {
    private int width;
    private int height;
    protected Bitmap fullSizeBitmap;

    public IndexedImage(Bitmap bitmap) {
        this(bitmap, true);
    }

    public IndexedImage(Bitmap bmp, boolean includeAlpha) {
        // A copy is made only when the source is not already RGB565; otherwise the caller's bitmap
        // instance is kept, so later changes to it show up in the encoded data.
        fullSizeBitmap = (bmp.getConfig() != Bitmap.Config.RGB_565) ? bmp.copy(Bitmap.Config.RGB_565, false) : bmp;
        width = fullSizeBitmap.getWidth();
        height = fullSizeBitmap.getHeight();
    }

    @Override
    public byte[] getImageData(int scale) {
        // Encodes the full bitmap again on every call; no result is cached.
        return extractIndexedFromRgba8888Bitmap(fullSizeBitmap);
    }

    protected byte[] extractIndexedFromRgba8888Bitmap(Bitmap bmp) {
        long t1 = System.nanoTime();
        // Covers every row, starting at row 0 and spanning the bitmap's full height.
        byte[] data = extractIndexedFromRgba8888Bitmap(bmp, 0, bmp.getHeight());
        t1 = System.nanoTime() - t1;
        AhaLog.d("Extraction of image took %d ms.", t1 / 1000000);

        return data;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Subclasses return the encoded bytes for rowCount rows starting at rowOffset.
     */
    protected abstract byte[] extractIndexedFromRgba8888Bitmap(Bitmap bmp,
            int rowOffset, int rowCount);
}
