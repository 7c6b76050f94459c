/*
 * Declares that the watch has no keypad keys, so getKeys() yields an empty iterable.
 */
package com.sonyericsson.extras.smartwatch.config;

import com.sonyericsson.j2.config.InputConfig;
import com.sonyericsson.j2.config.KeyPadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * NewmanInputConfig implements the InputConfig interface for Newman.
 *
 */

public class NewmanInputConfig implements InputConfig {

    List<KeyPadConfig> keys;

    public NewmanInputConfig() {
        // Capacity 0 because nothing is added here; keys is package-visible and returned directly,
        // so anything added to it shows up in getKeys().
        keys = new ArrayList<KeyPadConfig>(0);
    }

    @Override
    public Iterable<KeyPadConfig> getKeys() {
        return keys;
    }
}
