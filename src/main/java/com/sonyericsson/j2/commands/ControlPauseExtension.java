package com.sonyericsson.j2.commands;

/**
 * Incoming request to pause the controlling extension.
 */
public class ControlPauseExtension extends Command {

    public ControlPauseExtension() {
        super(COMMAND_PAUSE_EXTENSION);
    }

}
