package com.sonyericsson.j2.config;

/**
 * The LED of the accessory.
 */
public interface LedConfig {

    int getColors();
}
