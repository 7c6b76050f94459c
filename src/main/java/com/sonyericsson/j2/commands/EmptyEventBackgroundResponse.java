package com.sonyericsson.j2.commands;

/**
 * Outgoing event background response without an image.
 */
public class EmptyEventBackgroundResponse extends Command {

    public EmptyEventBackgroundResponse() {
        super(COMMAND_EVENT_BACKGROUND_RSP);
    }

}
