package com.sonyericsson.j2.content;

import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;

/**
 * Scales bitmaps to the sizes the accessory expects.
 */
public final class ImageScaler {

    private ImageScaler() {
    }

    /**
     * Scales a bitmap to exactly the given size, unless it already has that size. The aspect
     * ratio is not kept: the accessory's image blocks need the exact size.
     * @param src The bitmap, or null.
     * @param width The width wanted.
     * @param height The height wanted.
     * @return src itself when it has the size, a new scaled bitmap otherwise, null for null.
     */
    public static Bitmap scaleIfNecessary(Bitmap src, int width, int height) {
        if (src == null || (src.getWidth() == width && src.getHeight() == height)) {
            return src;
        }
        AhaLog.d("Scaling %dx%d to %dx%d.", src.getWidth(), src.getHeight(), width, height);
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Scales a bitmap down by a factor.
     * @param src The bitmap.
     * @param factor The factor to divide width and height by.
     * @return src itself when the factor is 1 or less, a new scaled bitmap otherwise.
     */
    public static Bitmap scale(Bitmap src, int factor) {
        if (factor <= 1) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, src.getWidth() / factor, src.getHeight() / factor,
                true);
    }
}
