/*
 * Decodes which widget's name the accessory asks for, from the first payload byte.
 */
package com.sonyericsson.j2.commands;

/**
 * Incoming request for the name of a widget.
 */
public class WidgetNameRequest extends Command {

    private final int widgetIndex;

    public WidgetNameRequest(byte[] message) {
        super(COMMAND_WIDGET_NAME_REQ);
        // Masked to 0..255, so a raw byte 0xC8 gives index 200.
        widgetIndex = getByteBuffer(message, true).get() & 0xff;
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }

    @Override
    public String toString() {
        return super.toString("WIDGET_INDEX=%d", widgetIndex);
    }

}
