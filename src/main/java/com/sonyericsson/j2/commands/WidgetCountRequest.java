package com.sonyericsson.j2.commands;

/**
 * Incoming request for the number of widgets.
 */
public class WidgetCountRequest extends Command {

    public WidgetCountRequest() {
        super(COMMAND_WIDGET_COUNT_REQ);
    }

}
