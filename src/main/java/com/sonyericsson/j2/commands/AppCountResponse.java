package com.sonyericsson.j2.commands;

/**
 * Outgoing number of apps; one byte payload.
 */
public class AppCountResponse extends Command {

    public AppCountResponse(int count) {
        super(COMMAND_APP_COUNT_RSP, 1);
        data[0] = (byte) count;
    }

}
