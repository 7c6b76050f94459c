package com.sonyericsson.j2.content;

/**
 * Helpers for touches on the accessory.
 */
public class TouchUtil {

    private TouchUtil() {
    }

    /**
     * Tells whether a point lies within an area centred in an outer area.
     *
     * @param outerWidth Width of the outer area.
     * @param outerHeight Height of the outer area.
     * @param areaWidth Width of the centred area.
     * @param areaHeight Height of the centred area.
     * @param x X of the point in the outer area.
     * @param y Y of the point in the outer area.
     * @return True if the point is within the centred area.
     */
    public static boolean isWithinArea(int outerWidth, int outerHeight, int areaWidth,
            int areaHeight, int x, int y) {
        int left = (outerWidth - areaWidth) / 2;
        int top = (outerHeight - areaHeight) / 2;
        return x >= left && x < left + areaWidth && y >= top && y < top + areaHeight;
    }
}
