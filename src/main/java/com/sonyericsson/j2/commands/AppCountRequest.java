package com.sonyericsson.j2.commands;

/**
 * Incoming request for the number of apps in the app list.
 */
public class AppCountRequest extends Command {

    public AppCountRequest() {
        super(COMMAND_APP_COUNT_REQ);
    }

}
