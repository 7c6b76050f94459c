package com.sonyericsson.j2.content;

import com.sonyericsson.j2.commands.OpenAppTouchPoint;

/**
 * Something that can control the accessory's control level: it is started, paused, resumed and
 * stopped by the {@link ControlLevelAeaStack} and receives the touches and swipes made on the
 * control level.
 */
public interface ControlAea {

    /**
     * Gets the AEA this control belongs to.
     *
     * @return The AEA.
     */
    Aea getAea();

    /**
     * Handles a touch on the control level.
     *
     * @param touchPoint The touch.
     */
    void touch(OpenAppTouchPoint touchPoint);

    /**
     * Handles a swipe on the control level.
     *
     * @param touchPoint The swipe.
     */
    void swipe(OpenAppTouchPoint touchPoint);

    /**
     * Starts controlling the accessory.
     *
     * @param stack The stack that started this control, to which control images are added.
     */
    void start(ControlLevelAeaStack stack);

    /**
     * Pauses the control, another one is on top of it.
     */
    void pause();

    /**
     * Resumes the paused control.
     */
    void resume();

    /**
     * Stops the control.
     */
    void stop();
}
