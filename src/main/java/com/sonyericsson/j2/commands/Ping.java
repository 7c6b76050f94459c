package com.sonyericsson.j2.commands;

/**
 * Incoming ping; its payload is not used.
 */
public class Ping extends Command {

    public Ping(byte[] message) {
        super(COMMAND_PING);
    }

}
