/*
 * Decodes a widget touch into the widget index, the action and the x and y coordinates, read as
 * four unsigned bytes in frame order.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Incoming touch on a widget: [index][action][x][y], one byte each.
 */
public class WidgetTouchEvent extends Command {

    private final int index;
    private final int action;
    private final int x;
    private final int y;

    public WidgetTouchEvent(byte[] message) {
        super(COMMAND_WIDGET_TOUCH);
        // Reads must stay in the order index, action, x, y; each mask turns a raw byte such as
        // 0xF0 into 240 rather than -16.
        ByteBuffer bb = getByteBuffer(message, true);
        index = bb.get() & 0xff;
        action = bb.get() & 0xff;
        x = bb.get() & 0xff;
        y = bb.get() & 0xff;
    }

    public int getIndex() {
        return index;
    }

    /**
     * DATA_WIDGET_TOUCH_SHORT_PRESS or DATA_WIDGET_TOUCH_LONG_PRESS.
     */
    public int getAction() {
        return action;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return super.toString("INDEX=%d ACTION=%d X=%d Y=%d", index, action, x, y);
    }

}
