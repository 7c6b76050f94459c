/*
 * Describes the accessory display's size, colors, refresh rate, latency and which touch input
 * kinds it supports.
 */
package com.sonyericsson.j2.config;

/**
 * The display of the accessory.
 */
public interface DisplayConfig {

    int getDisplayWidth();

    int getDisplayHeight();

    int getColors();

    int getRefreshRate();

    int getLatency();

    boolean hasTapTouch();

    boolean hasMotionTouch();
}
