/*
 * Acknowledgement sent to the accessory, identified by its command code.
 */
package com.sonyericsson.j2.commands;

/**
 * Outgoing acknowledgement.
 */
public class Ack extends Command {

    public Ack() {
        super(COMMAND_ACK);
    }

}
