package com.sonyericsson.j2.commands;

/**
 * Outgoing widget name as text.
 */
public class WidgetNameResponse extends Command {

    public WidgetNameResponse(String text) {
        super(COMMAND_WIDGET_NAME_RSP, text.length());
        setDataText(text);
    }

}
