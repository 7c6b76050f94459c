/*
 * Decodes a control-level touch frame into an OpenAppTouchPoint, which callers get from
 * getOpenAppTouchPoint and toString reads back field by field.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Incoming touch on the control level: [action][x][y][direction], one byte each.
 */
public class OpenAppTouch extends Command {

    private final OpenAppTouchPoint touchPoint;

    public OpenAppTouch(byte[] message) {
        super(COMMAND_OPEN_APP_TOUCH);
        ByteBuffer bb = getByteBuffer(message, true);
        // Each byte is masked to 0..255; the fourth read, direction, happens inline as the last
        // constructor argument, after y, since Java evaluates arguments left to right.
        int action = bb.get() & 0xff;
        int x = bb.get() & 0xff;
        int y = bb.get() & 0xff;
        touchPoint = new OpenAppTouchPoint(action, x, y, bb.get() & 0xff);
    }

    public OpenAppTouchPoint getOpenAppTouchPoint() {
        return touchPoint;
    }

    @Override
    public String toString() {
        return super.toString("ACTION=%d X=%d Y=%d DIRECTION=%d", touchPoint.getAction(),
                touchPoint.getX(), touchPoint.getY(), touchPoint.getDirection());
    }

}
