/*
 * Project-local replacement for the jhlabs image filters class of this name. The library served
 * under that name has another signature (its quantize returns nothing, writes colours rather than
 * palette indexes, and the class is built on AWT, which Android lacks), so this class is the
 * project's own code for the member the app calls, and it is compiled into the app in its place.
 */
package com.jhlabs.image;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reduces the colours of an image to a palette and gives each pixel the index of its palette
 * colour. An image with no more colours than allowed keeps its colours exactly, in the order they
 * first appear; otherwise the colours are reduced by median cut on RGB, each palette colour being
 * the pixel-weighted mean of its box. Alpha is ignored, and palette colours are opaque. Dithering
 * and serpentine scanning are not done: the flags are accepted and ignored (the callers pass false).
 */
public class QuantizeFilter {

    /**
     * Quantizes the first width * height pixels of in.
     *
     * @param in the pixels, ARGB.
     * @param out gets the palette index of each of the first width * height pixels; the rest of it
     *            is left as it is.
     * @param numColors the most colours the palette may have.
     * @return the palette, only colours that pixels use, at most numColors of them.
     */
    public int[] quantize(int[] in, int[] out, int width, int height, int numColors, boolean dither, boolean serpentine) {
        int count = width * height;

        // The distinct colours in order of first appearance, with their pixel counts.
        Map<Integer, Integer> colorIndexes = new HashMap<Integer, Integer>();
        int[] colors = new int[count];
        int[] weights = new int[count];
        int colorCount = 0;
        for (int i = 0; i < count; i++) {
            int rgb = in[i] & 0xFFFFFF;
            Integer index = colorIndexes.get(rgb);
            if (index == null) {
                index = colorCount++;
                colorIndexes.put(rgb, index);
                colors[index] = rgb;
            }
            weights[index]++;
        }

        int[] palette;
        int[] paletteIndexes = new int[colorCount];
        if (colorCount <= numColors) {
            palette = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
                palette[i] = 0xFF000000 | colors[i];
                paletteIndexes[i] = i;
            }
        } else {
            palette = medianCut(colors, weights, colorCount, numColors, paletteIndexes);
        }

        for (int i = 0; i < count; i++) {
            out[i] = paletteIndexes[colorIndexes.get(in[i] & 0xFFFFFF)];
        }
        return palette;
    }

    /**
     * Splits the colors into numColors boxes, always the box with the widest channel range, along
     * that channel at the pixel-weighted median.
     *
     * @param paletteIndexes gets the box of each colour.
     * @return the weighted mean colour of each box.
     */
    private static int[] medianCut(int[] colors, int[] weights, int colorCount, int numColors, int[] paletteIndexes) {
        // order holds colour indexes; box b is order[boxStart[b] .. boxEnd[b]).
        int[] order = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            order[i] = i;
        }
        int[] boxStart = new int[numColors];
        int[] boxEnd = new int[numColors];
        int[] boxRange = new int[numColors];
        int[] boxShift = new int[numColors];
        boxEnd[0] = colorCount;
        measure(colors, order, 0, boxStart, boxEnd, boxRange, boxShift);
        int boxCount = 1;

        // There are more colours than boxes, so some box always has two colours and a range.
        while (boxCount < numColors) {
            int widest = 0;
            for (int b = 1; b < boxCount; b++) {
                if (boxRange[b] > boxRange[widest]) {
                    widest = b;
                }
            }
            int start = boxStart[widest];
            int end = boxEnd[widest];
            int shift = boxShift[widest];

            // Sort the box by the channel: channel value in the high half, colour index low.
            long[] keys = new long[end - start];
            long total = 0;
            for (int i = start; i < end; i++) {
                keys[i - start] = ((long) ((colors[order[i]] >> shift) & 0xFF) << 32) | order[i];
                total += weights[order[i]];
            }
            Arrays.sort(keys);
            for (int i = start; i < end; i++) {
                order[i] = (int) keys[i - start];
            }

            // The first half by pixel count stays; both halves keep at least one colour.
            int split = start;
            long sum = 0;
            while (split < end - 1 && (sum += weights[order[split]]) * 2 < total) {
                split++;
            }
            split = Math.max(split, start + 1);

            boxStart[boxCount] = split;
            boxEnd[boxCount] = end;
            boxEnd[widest] = split;
            measure(colors, order, widest, boxStart, boxEnd, boxRange, boxShift);
            measure(colors, order, boxCount, boxStart, boxEnd, boxRange, boxShift);
            boxCount++;
        }

        int[] palette = new int[numColors];
        for (int b = 0; b < numColors; b++) {
            long r = 0;
            long g = 0;
            long bl = 0;
            long total = 0;
            for (int i = boxStart[b]; i < boxEnd[b]; i++) {
                int c = order[i];
                r += (long) ((colors[c] >> 16) & 0xFF) * weights[c];
                g += (long) ((colors[c] >> 8) & 0xFF) * weights[c];
                bl += (long) (colors[c] & 0xFF) * weights[c];
                total += weights[c];
                paletteIndexes[c] = b;
            }
            palette[b] = 0xFF000000 | (int) ((r + total / 2) / total) << 16
                    | (int) ((g + total / 2) / total) << 8 | (int) ((bl + total / 2) / total);
        }
        return palette;
    }

    /** Sets the box's widest channel range and that channel's bit shift (16 red, 8 green, 0 blue). */
    private static void measure(int[] colors, int[] order, int box, int[] boxStart, int[] boxEnd, int[] boxRange, int[] boxShift) {
        boxRange[box] = -1;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int min = 255;
            int max = 0;
            for (int i = boxStart[box]; i < boxEnd[box]; i++) {
                int value = (colors[order[i]] >> shift) & 0xFF;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            if (max - min > boxRange[box]) {
                boxRange[box] = max - min;
                boxShift[box] = shift;
            }
        }
    }
}
