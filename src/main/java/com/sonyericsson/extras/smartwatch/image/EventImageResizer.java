/*
 * Fits a bitmap into a fixed frame whose orientation follows the source's aspect ratio, scaling
 * the source down while keeping its proportions. The scaled image is drawn centred horizontally
 * and aligned to the top, leaving the rest of the frame as createBitmap initialised it. A second
 * method scales each axis independently to an exact size.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class EventImageResizer {

    private final int longSide;
    private final int shortSide;

    public EventImageResizer(int longSide, int shortSide) {
        this.longSide = longSide;
        this.shortSide = shortSide;
    }

    public Bitmap resize(Bitmap originalBitmap) {

        // Square images count as landscape because of the >= comparison.
        boolean landscape = originalBitmap.getWidth() >= originalBitmap.getHeight();
        Bitmap scaledDownBitmap = null;
        int scaledWidth = 0;
        int scaledHeight = 0;

        if (landscape) {
            float scale = (float) originalBitmap.getHeight() / originalBitmap.getWidth();

            // Width is capped at longSide and never enlarged. For example, a 400x200 source with
            // longSide 128 has scale 0.5, giving 128x64. The height is not capped at shortSide.
            scaledWidth = Math.min(originalBitmap.getWidth(), longSide);
            scaledHeight = Math.round(scaledWidth * scale);
            scaledDownBitmap = Bitmap.createBitmap(longSide, shortSide, originalBitmap.getConfig());
        } else {
            float scale = (float) originalBitmap.getWidth() / originalBitmap.getHeight();

            // For example, a 100x300 source with longSide 128 has scale 0.333, so the height is
            // 128 and the width is round(42.67) = 43. The frame is shortSide wide and longSide
            // tall.
            scaledHeight = Math.min(originalBitmap.getHeight(), longSide);
            scaledWidth = Math.round(scaledHeight * scale);
            scaledDownBitmap = Bitmap.createBitmap(shortSide, longSide, originalBitmap.getConfig());
        }

        Canvas c = new Canvas(scaledDownBitmap);
        // Centres the image horizontally; with a frame 100 wide and an image 43 wide, (100 - 43) /
        // 2 = 28. The vertical offset is always 0.
        int trimX = (scaledDownBitmap.getWidth() - scaledWidth) / 2;

        c.drawBitmap(Bitmap.createScaledBitmap(originalBitmap, scaledWidth,
                scaledHeight, true), trimX, 0f, null);

        return scaledDownBitmap;
    }

    /**
     * The parameters are height first, then width. Each axis gets its own scale factor, so the
     * aspect ratio can change.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
}
