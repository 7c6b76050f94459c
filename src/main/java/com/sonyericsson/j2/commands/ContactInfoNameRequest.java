package com.sonyericsson.j2.commands;

/**
 * Incoming contact name request; not handled, its payload is not used.
 */
public class ContactInfoNameRequest extends Command {

    public ContactInfoNameRequest(byte[] message) {
        super(COMMAND_CONTACT_INFO_NAME_REQ);
    }

}
