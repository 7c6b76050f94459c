package com.sonyericsson.j2.commands;

/**
 * Outgoing new-event notification; one byte, 1 for true and 0 for false. Subclasses may override
 * onSent.
 */
public class Notification extends Command {

    public Notification(boolean value) {
        super(COMMAND_NOTIFICATION, 1);
        data[0] = (byte) (value ? 1 : 0);
    }

}
