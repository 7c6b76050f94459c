package com.sonyericsson.j2.content;

import com.sonyericsson.j2.commands.OpenAppTouchPoint;

/**
 * The control level screen of an AEA that has no events: shows the no-events image and ignores
 * touches.
 */
public class NoEventsAea implements ControlAea {
    private final Aea aea;
    private final AhaImageFactory imageFactory;
    private ControlLevelAeaStack stack;

    /**
     * Creates the no-events control of an AEA.
     * @param aea The AEA that has no events.
     * @param imageFactory Factory of the no-events image.
     */
    public NoEventsAea(final Aea aea, final AhaImageFactory imageFactory) {
        this.aea = aea;
        this.imageFactory = imageFactory;
    }

    @Override
    public Aea getAea() {
        return aea;
    }

    @Override
    public void start(final ControlLevelAeaStack stack) {
        this.stack = stack;
        stack.addControlImage(this, imageFactory.createNoEventsImage());
    }

    @Override
    public void resume() {
        stack.addControlImage(this, imageFactory.createNoEventsImage());
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void touch(final OpenAppTouchPoint point) {
    }

    @Override
    public void swipe(final OpenAppTouchPoint point) {
    }
}
