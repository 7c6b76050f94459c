package com.sonyericsson.j2.commands;

/**
 * Outgoing request for the accessory's version.
 */
public class VersionRequest extends Command {

    public VersionRequest() {
        super(COMMAND_VERSION_REQUEST);
    }

}
