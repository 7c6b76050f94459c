package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.jhlabs.image.QuantizeFilter;
import com.sonyericsson.j2.AhaLog;

public class EightBitIndexedImageEncoder implements ImageEncoder {
    /**
     * 256 palette entries, 2 bytes each as RGB565.
     */
    private static final int PALETTE_SIZE = 512; /* In bytes */

    @Override
    public byte[] convert(Bitmap bmp, int startRow, int numRows) {
        /* Convert 32-bit colors to 256 palette */
        int w = bmp.getWidth();
        int h = numRows;
        int numPixels = w * h;
        int[] originalPixels = new int[numPixels];
        // Rows past the bitmap's bottom are not copied, and their pixels stay 0 and get quantized
        // with the rest.
        bmp.getPixels(originalPixels, 0, w, 0, startRow, w, Math.min(h, bmp.getHeight() - startRow));

        /* Reduce number of colors (output into result) */
        int[] indexedPixels = new int[numPixels];
        QuantizeFilter quantizer = new QuantizeFilter();
        // At most 256 colours, so every index fits in one byte.
        int[] palette = quantizer.quantize(originalPixels, indexedPixels, w, h, 256, false, false);

        /* Set the result data array. */
        byte[] data = new byte[numPixels + PALETTE_SIZE]; /* 512 bytes palette */

        /*
         * Convert palette colors (int array) to RGB565, two bytes per color.
         */
        int index = 0;
        // A shorter palette leaves the remaining entries zero.
        for (int i = 0, imax = Math.min(PALETTE_SIZE / 2, palette.length); i < imax; i++)
        {
            int rgb = palette[i];

            // For example, 0x808080 gives b=16, g=32, r=16, which makes 0x8410.
            int b = (rgb & 0xFF) >> 3;
            int g = (rgb >> 8 & 0xFF) >> 2;
            int r = (rgb >> 16 & 0xFF) >> 3;

            rgb = b | (g << 5) | (r << 11);

            /* Write to byte array, LSB first */
            data[index++] = (byte)(rgb & 0xFF);
            data[index++] = (byte)(rgb >> 8);
        }

        /* Write image data as 8-bit */
        index = PALETTE_SIZE;
        for (int p : indexedPixels) {
            // Only the low 8 bits are kept; the indexes are below 256.
            data[index++] = (byte)(p);
        }
        
        AhaLog.d("Created EightBitIndexed: PixelCount=%d, DetectedColors=%d", numPixels, palette.length);
        return data;
    }
}
