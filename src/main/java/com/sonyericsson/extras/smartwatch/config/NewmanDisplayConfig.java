/*
 * Reports fixed characteristics of a square 128 by 128 pixel touch display.
 */
package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.j2.config.DisplayConfig;

/**
 * NewmanDisplayConfig implements the DisplayConfig interface for Newman.
 *
 */
public class NewmanDisplayConfig implements DisplayConfig {

    @Override
    public int getDisplayWidth() {
        return 128;
    }

    @Override
    public int getDisplayHeight() {
        return 128;
    }

    @Override
    public int getColors() {
        // 65536 is 2^16, the number of distinct 16-bit colour values such as RGB565, the format
        // IndexedImage converts bitmaps to.
        return 65536;
    }

    @Override
    public int getRefreshRate() {
        return 20;
    }

    @Override
    public int getLatency() {
        return 1;
    }

    @Override
    public boolean hasTapTouch() {
        return true;
    }

    @Override
    public boolean hasMotionTouch() {
        return true;
    }
}
