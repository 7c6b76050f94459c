package com.sonyericsson.j2.commands;

/**
 * Outgoing request to stop the control level.
 */
public class OpenAppStop extends Command {

    public OpenAppStop() {
        super(COMMAND_OPEN_APP_STOP);
    }

}
