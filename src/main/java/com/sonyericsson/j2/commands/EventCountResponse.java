package com.sonyericsson.j2.commands;

/**
 * Outgoing event count; one byte payload.
 */
public class EventCountResponse extends Command {

    public EventCountResponse(int count) {
        super(COMMAND_EVENT_COUNT_RSP, 1);
        data[0] = (byte) count;
    }

}
