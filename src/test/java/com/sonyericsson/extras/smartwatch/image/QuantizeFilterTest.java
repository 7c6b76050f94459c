package com.sonyericsson.extras.smartwatch.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jhlabs.image.QuantizeFilter;

import org.junit.Test;

/**
 * QuantizeFilter returns the palette and writes palette indexes, exactly for few colours and
 * reduced for many.
 */
public class QuantizeFilterTest {

    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    @Test
    public void fewColoursGiveTheExactPalette() {
        int[] in = {RED, GREEN, RED, BLUE, GREEN, RED, 0, 0};
        int[] out = new int[in.length];
        out[6] = -7;
        out[7] = -7;

        int[] palette = new QuantizeFilter().quantize(in, out, 3, 2, 4, false, false);

        assertArrayEquals(new int[] {RED, GREEN, BLUE}, palette);
        assertArrayEquals(new int[] {0, 1, 0, 2, 1, 0, -7, -7}, out);
    }

    @Test
    public void manyColoursAreReducedToAtMostMaxColours() {
        int w = 64;
        int h = 64;
        int[] in = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                in[y * w + x] = 0xFF000000 | (x * 4) << 16 | (y * 4) << 8 | ((x + y) * 2);
            }
        }
        int[] out = new int[in.length];

        int[] palette = new QuantizeFilter().quantize(in, out, w, h, 256, false, false);

        assertTrue(palette.length > 0 && palette.length <= 256);
        boolean[] used = new boolean[palette.length];
        long error = 0;
        for (int i = 0; i < in.length; i++) {
            assertTrue(out[i] >= 0 && out[i] < palette.length);
            used[out[i]] = true;
            for (int shift = 0; shift <= 16; shift += 8) {
                error += Math.abs(((in[i] >> shift) & 0xFF) - ((palette[out[i]] >> shift) & 0xFF));
            }
        }
        for (boolean u : used) {
            assertTrue(u);
        }
        // 4096 colours in 256 boxes: each pixel lands near its own colour.
        assertTrue("mean error " + error / (3.0 * in.length), error / (3.0 * in.length) < 8);
        assertEquals(0xFF000000, palette[0] & 0xFF000000);
    }
}
