package com.sonyericsson.j2.config;

/**
 * A key pad input of the accessory. It carries no data of its own; each one is registered as an
 * input row of the device.
 */
public interface KeyPadConfig {
}
