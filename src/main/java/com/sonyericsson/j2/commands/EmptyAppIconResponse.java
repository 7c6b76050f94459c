package com.sonyericsson.j2.commands;

/**
 * Outgoing app icon response without an image.
 */
public class EmptyAppIconResponse extends Command {

    public EmptyAppIconResponse() {
        super(COMMAND_APP_ICON_RSP);
    }

}
