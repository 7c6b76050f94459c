package com.sonyericsson.j2.commands;

/**
 * Outgoing start of the event level; one byte payload, the first event index.
 */
public class EventLevelStart extends Command {

    public EventLevelStart(int eventIndex) {
        super(COMMAND_EVENT_LEVEL_START, 1);
        data[0] = (byte) eventIndex;
    }

}
