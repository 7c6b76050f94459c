package com.sonyericsson.j2.commands;

/**
 * Incoming request to resume the paused extension.
 */
public class ControlResumeExtension extends Command {

    public ControlResumeExtension() {
        super(COMMAND_RESUME_EXTENSION);
    }

}
