package com.sonyericsson.j2.commands;

/**
 * Incoming confirmation that the control level has started.
 */
public class OpenAppStartResponse extends Command {

    public OpenAppStartResponse() {
        super(COMMAND_OPEN_APP_START_RSP);
    }

}
