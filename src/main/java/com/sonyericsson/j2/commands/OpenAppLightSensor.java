package com.sonyericsson.j2.commands;

/**
 * Incoming light sensor data; not handled, its payload is not used.
 */
public class OpenAppLightSensor extends Command {

    public OpenAppLightSensor(byte[] message) {
        super(COMMAND_OPEN_APP_LIGHT_SENSOR);
    }

}
