package com.sonyericsson.j2.commands;

/**
 * Incoming notice that the firmware transfer is done.
 */
public class FotaDone extends Command {

    public FotaDone() {
        super(COMMAND_FOTA_DONE);
    }

}
