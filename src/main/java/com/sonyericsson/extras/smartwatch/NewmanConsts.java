package com.sonyericsson.extras.smartwatch;

/**
 * Newman specific constants.
 */
public interface NewmanConsts {

    /**
     * Widget dimensions.
     */
    public static final int WIDGET_WIDTH = 128;
    public static final int WIDGET_HEIGHT = 110;

}
