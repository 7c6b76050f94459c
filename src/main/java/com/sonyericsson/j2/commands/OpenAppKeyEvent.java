package com.sonyericsson.j2.commands;

/**
 * Incoming key event; not handled, its payload is not used.
 */
public class OpenAppKeyEvent extends Command {

    public OpenAppKeyEvent(byte[] message) {
        super(COMMAND_OPEN_APP_KEYEVENT);
    }

}
