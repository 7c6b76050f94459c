package com.sonyericsson.j2.commands;

/**
 * Outgoing request to start the control level.
 */
public class OpenAppStartRequest extends Command {

    public OpenAppStartRequest() {
        super(COMMAND_OPEN_APP_START_REQ);
    }

}
