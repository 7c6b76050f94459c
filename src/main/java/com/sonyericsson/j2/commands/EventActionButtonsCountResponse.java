package com.sonyericsson.j2.commands;

/**
 * Outgoing action button count; one byte payload.
 */
public class EventActionButtonsCountResponse extends Command {

    public EventActionButtonsCountResponse(int count) {
        super(COMMAND_EVENT_ACTION_BUTTONS_COUNT_RSP, 1);
        data[0] = (byte) count;
    }

}
