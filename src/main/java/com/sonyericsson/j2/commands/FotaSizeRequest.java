package com.sonyericsson.j2.commands;

/**
 * Incoming request for the firmware size.
 */
public class FotaSizeRequest extends Command {

    public FotaSizeRequest() {
        super(COMMAND_FOTA_SIZE_REQ);
    }

}
