package com.sonyericsson.j2.commands;

/**
 * Incoming acknowledgement of a control image.
 */
public class OpenAppImageAck extends Command {

    public OpenAppImageAck() {
        super(COMMAND_OPEN_APP_IMAGE_ACK);
    }

}
