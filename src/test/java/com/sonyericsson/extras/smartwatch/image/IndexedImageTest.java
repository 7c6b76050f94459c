/*
 * Builds bitmaps, encodes them with three image classes and decodes the bytes by hand to check
 * exact pixels, colour error or data length. The color helper reads a palette entry of two bytes,
 * low byte first, in RGB565 form. The palette is at the start of the data and the pixel indexes
 * follow it: 2048 palette bytes for 1024 ten-bit indexes, and 512 bytes for 256 eight-bit ones.
 */
package com.sonyericsson.extras.smartwatch.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The indexed image forms decode back to the picture they were made from. */
@RunWith(RobolectricTestRunner.class)
public class IndexedImageTest {

    /** The RGB565 palette entry at index, as 8-bit channels. */
    private static int color(byte[] data, int index) {
        // For example, bytes 0x00 and 0xf8 give 0xf800: red is 31, shifted to 0xf80000, with green
        // and blue at 0.
        int v = (data[index * 2] & 0xff) | (data[index * 2 + 1] & 0xff) << 8;
        return (v >> 11 & 0x1f) << 19 | (v >> 5 & 0x3f) << 10 | (v & 0x1f) << 3;
    }

    @Test
    public void tenBitWidgetImageKeepsEveryPixel() {
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff};
        Bitmap bitmap = Bitmap.createBitmap(128, 110, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 110; y++) {
            for (int x = 0; x < 128; x++) {
                // Bands of four colours, 32 columns wide, shift by one colour at row 55, so all
                // four colours are used.
                bitmap.setPixel(x, y, colors[(x / 32 + y / 55) % 4]);
            }
        }
        byte[] data = new WidgetImage(bitmap).getImageData(1);
        byte[] indexData = new byte[data.length - 2048];
        System.arraycopy(data, 2048, indexData, 0, indexData.length);
        int[] indexes = BitMagician.readIntsAs10bitDataFromArray(indexData);
        for (int y = 0; y < 110; y++) {
            for (int x = 0; x < 128; x++) {
                // The mask keeps the top 5, 6 and 5 bits of red, green and blue, the precision
                // RGB565 holds, so exact colours compare equal.
                assertEquals(colors[(x / 32 + y / 55) % 4] & 0xf8fcf8,
                        color(data, indexes[y * 128 + x]));
            }
        }
    }

    @Test
    public void eightBitImageOfManyColoursStaysClose() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Red comes from x, green from y and blue from x+y, giving 4096 distinct colours,
                // more than a 256-entry palette holds.
                bitmap.setPixel(x, y, 0xff000000 | (x * 4) << 16 | (y * 4) << 8 | (x + y) * 2);
            }
        }
        byte[] data = new EightBitIndexedImage(bitmap).getImageData(1);
        // The reference is the bitmap reduced to RGB_565, since the palette entries cannot be more
        // precise than that.
        Bitmap shown = bitmap.copy(Bitmap.Config.RGB_565, false);
        long error = 0;
        for (int i = 0; i < 64 * 64; i++) {
            int want = shown.getPixel(i % 64, i / 64);
            // Index bytes start after the 512 palette bytes, and masking reads them as 0 to 255.
            int got = color(data, data[512 + i] & 0xff);
            for (int shift = 0; shift <= 16; shift += 8) {
                // Adds the absolute difference of blue, green and red in turn; dividing by 3 times
                // 4096 gives the mean error per channel.
                error += Math.abs((want >> shift & 0xff) - (got >> shift & 0xff));
            }
        }
        // 4096 colours in a 256 colour palette: each pixel stays near its own colour.
        assertTrue("mean error " + error / (3.0 * 4096), error / (3.0 * 4096) < 8);
    }

    @Test
    public void opaqueImageOfOddPixelCountHasAFullAlphaPlane() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.RGB_565);
        byte[] data = new NewmanImage(bitmap).getImageData(1);
        // 9 pixels: 18 colour bytes, then 5 alpha bytes, the last pixel's alpha too.
        assertEquals(23, data.length);
        // An RGB_565 bitmap has no alpha, so the final byte must still be fully opaque, even
        // though it holds only the ninth pixel.
        assertEquals((byte) 0xff, data[22]);
    }
}
