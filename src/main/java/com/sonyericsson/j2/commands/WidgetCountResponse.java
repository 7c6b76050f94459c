package com.sonyericsson.j2.commands;

/**
 * Outgoing number of widgets; one byte payload.
 */
public class WidgetCountResponse extends Command {

    public WidgetCountResponse(int count) {
        super(COMMAND_WIDGET_COUNT_RSP, 1);
        data[0] = (byte) count;
    }

}
