package com.sonyericsson.j2.commands;

/**
 * Outgoing app name as text.
 */
public class AppNameTextResponse extends Command {

    public AppNameTextResponse(String text) {
        super(COMMAND_APP_NAME_RSP, text.length());
        setDataText(text);
    }

}
