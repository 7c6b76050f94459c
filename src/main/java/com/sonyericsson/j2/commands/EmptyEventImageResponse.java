package com.sonyericsson.j2.commands;

/**
 * Outgoing event image response without an image.
 */
public class EmptyEventImageResponse extends Command {

    public EmptyEventImageResponse() {
        super(COMMAND_EVENT_IMAGE_RSP);
    }

}
