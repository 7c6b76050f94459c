package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

/**
 * Reduces an image to fit into 4 bits per pixel, two pixels per byte. Uses the
 * lowest byte of each pixel as the image data.
 * 
 */
public class FourBitAlphaImageEncoder implements ImageEncoder {
    @Override
    public byte[] convert(Bitmap bmp, int startRow, int numRows) {
        int w = bmp.getWidth();
        int h = numRows;
        int numPixels = w * h;
        int[] originalPixels = new int[numPixels];

        // Rounds up, so odd widths pad the last byte's low nibble with zero; width 127 gives 64
        // bytes.
        int bytesPerRow = (w / 2) + ((w % 2 == 0) ? 0 : 1);

        /* Set the result data array. */
        bmp.getPixels(originalPixels, 0, w, 0, startRow, w, Math.min(h, bmp.getHeight() - startRow));
        // A 128x128 block gives 64 * 128 = 8192 bytes.
        byte[] result = new byte[bytesPerRow * h];

        int resultIndex = 0;
        int index = 0;
        for (int row = 0; row < h; row++) {
            int twoPixels = 0;
            // pixelInByte is reset for every row, so each row starts on a high nibble.
            for (int i = 0, pixelInByte = 0; i < w; i++) {
                // Uses the lowest byte of the pixel; shifting keeps its top 4 bits, so 0xFF
                // becomes 0xF.
                int alpha = (originalPixels[index++] & 0xFF) >> 4;
                /* Now, alpha is from 00-0F. First pixel goes to the high nibble. */
                twoPixels = twoPixels
                        | (alpha << ((pixelInByte++ == 0) ? 4 : 0));

                /* Counter (x pixel in row) alternates between 0 and 1. */
                pixelInByte %= 2;

                // i == w - 1 flushes the half-filled byte at the end of an odd-width row.
                if (pixelInByte == 0 || i == (w - 1)) {
                    /* Write to the result array: */
                    result[resultIndex++] = (byte)(twoPixels);
                    twoPixels = 0;
                }
            }
        }

        return result;
    }
}
