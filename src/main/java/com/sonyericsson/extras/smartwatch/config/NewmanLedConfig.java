package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.j2.config.LedConfig;

/**
 * NewmanLedConfig implements the LedConfig interface for Newman.
 *
 */

public class NewmanLedConfig implements LedConfig {

    public NewmanLedConfig() {
    }

    /**
     * Always zero, the same for every instance.
     */
    @Override
    public int getColors() {
        return 0;
    }
}
