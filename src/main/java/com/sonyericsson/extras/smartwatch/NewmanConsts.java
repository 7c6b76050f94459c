package com.sonyericsson.extras.smartwatch;

/**
 * Newman specific constants.
 */
public interface NewmanConsts {

    /**
     * Widget dimensions. The touch-area check in NewmanCommandHandler uses the same 128 and 110 as
     * literals.
     */
    public static final int WIDGET_WIDTH = 128;
    public static final int WIDGET_HEIGHT = 110;

}
