package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.jhlabs.image.QuantizeFilter;
import com.sonyericsson.j2.AhaLog;

/**
 * Class that extends IndexedImage to generate 10bit indexed images and also handle extraction of such images form bitmap.
 */
public class TenBitIndexedImage extends IndexedImage {

    /**
     * Create 10-bit image from a bitmap.
     *
     * @param bitmap the bitmap image.
     */
    public TenBitIndexedImage(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * Extracts image data from the specified bitmap and creates an indexed image data array for 10bit images.
     *
     * @param bitmap the bitmap image.
     * @param startRow the row to start extracting data from.
     * @param rowCount the number of rows to fetch.
     * @return the indexed image data array.
     */
    @Override
    protected byte[] extractIndexedFromRgba8888Bitmap(Bitmap bitmap, int startRow, int rowCount) {
        long startTime = System.nanoTime();
        int bpp = 10;
        // Sized for the requested rows. argb.length drives the buffer size and the logged pixel
        // count.
        int[] argb = new int[bitmap.getWidth() * rowCount];
        int width = bitmap.getWidth();
        int height = rowCount;
        bitmap.getPixels(argb, 0 /* offset */, width, 0 /* x */, startRow,
                width, height);

        int[] indexArray = new int[argb.length];
        QuantizeFilter qFilter = new QuantizeFilter();
        // 1 << 10 = 1024 palette entries.
        int maxColors = 1 << bpp;

        int[] colorTable = qFilter.quantize(argb, indexArray, width, height, maxColors, false, false);
        // 2048 bytes hold the colour table (1024 x 2), plus 10 bits = 1.25 bytes per pixel. A
        // 128x128 bitmap gives 20480 + 2048 = 22528 bytes.
        byte[] colorTableAndIndexedImageData = new byte[(int)Math.ceil(argb.length * 1.25) + 2048]; // Make big enough for worst case (for very small bitmaps the calculation below can exceed worst case due to integer round-off)
        int idx = 0;
        // The cap keeps the table within its 2048 bytes even if the quantizer returns more
        // colours.
        for (int i = 0, n = Math.min(maxColors, colorTable.length); i < n; i++) {
            int color = colorTable[i];

            // Packs to RGB565 and drops alpha. 0xFFFF8000 gives r5=31, g6=32, b5=0, so 0xFC00.
            int b = color & 0xFF;
            int g = (color >> 8) & 0xFF;
            int r = (color >> 16) & 0xFF;

            int blue5  =  b >> 3;
            int green6 =  g >> 2;
            int red5   =  r >> 3;

            int colorData = (red5 << 11) | (green6 << 5) | blue5;

            // Low byte first (little-endian).
            colorTableAndIndexedImageData[idx++] = (byte) (colorData & 0xFF);
            colorTableAndIndexedImageData[idx++] = (byte) (colorData >> 8);
        }

        // Pad with zeros (this will be fast; it's initialised with zeros on creation)
        idx = 2048; // 1024 colors * 2 bytes

        // Index data always starts at byte 2048, whatever the colour count. Unused table entries
        // stay zero from array creation.
        BitMagician.writeIntsAs10bitDataToArray(indexArray, colorTableAndIndexedImageData, idx);

        long dt = System.nanoTime() - startTime;
        AhaLog.d("Extraction of image took %d ms. PixelCount=%d, DetectedColors=%d, MaxColors=%d",
                dt / 1000000, argb.length, colorTable.length, maxColors);

        return colorTableAndIndexedImageData;
    }
}
