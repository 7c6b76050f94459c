package com.sonyericsson.j2.commands;

/**
 * Outgoing event display name as text.
 */
public class EventDisplayNameResponse extends Command {

    public EventDisplayNameResponse(String text) {
        super(COMMAND_EVENT_DISPLAY_NAME_RSP, text.length());
        setDataText(text);
    }

}
