package com.sonyericsson.j2.commands;

/**
 * A touch on the control level, as received in OpenAppTouch; action 3 is a swipe in direction.
 */
public class OpenAppTouchPoint {

    private final int action;
    private final int x;
    private final int y;
    private final int direction;

    public OpenAppTouchPoint(int action, int x, int y, int direction) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.direction = direction;
    }

    public int getAction() {
        return action;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getDirection() {
        return direction;
    }

}
