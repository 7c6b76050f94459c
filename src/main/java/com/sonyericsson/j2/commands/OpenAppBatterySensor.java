package com.sonyericsson.j2.commands;

/**
 * Incoming battery sensor data; not handled, its payload is not used.
 */
public class OpenAppBatterySensor extends Command {

    public OpenAppBatterySensor(byte[] message) {
        super(COMMAND_OPEN_APP_BATTERY_SENSOR);
    }

}
