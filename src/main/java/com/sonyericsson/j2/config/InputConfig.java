package com.sonyericsson.j2.config;

/**
 * The inputs of the accessory.
 */
public interface InputConfig {

    Iterable<KeyPadConfig> getKeys();
}
