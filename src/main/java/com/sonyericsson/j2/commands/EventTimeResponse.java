package com.sonyericsson.j2.commands;

/**
 * Outgoing event time as text.
 */
public class EventTimeResponse extends Command {

    public EventTimeResponse(String text) {
        super(COMMAND_EVENT_TIME_RSP, text.length());
        setDataText(text);
    }

}
