package com.sonyericsson.j2.commands;

/**
 * Incoming request for the event count of the focused AEA.
 */
public class EventCountRequest extends Command {

    public EventCountRequest() {
        super(COMMAND_EVENT_COUNT_REQ);
    }

}
