package com.sonyericsson.j2.commands;

/**
 * Incoming notice that the control level has stopped.
 */
public class OpenAppStopRequest extends Command {

    public OpenAppStopRequest() {
        super(COMMAND_OPEN_APP_STOP_REQ);
    }

}
