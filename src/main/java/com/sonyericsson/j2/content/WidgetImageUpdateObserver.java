package com.sonyericsson.j2.content;

/**
 * Observer of the widget images of AEA:s.
 */
public interface WidgetImageUpdateObserver {

    /**
     * The widget image of an AEA was updated.
     *
     * @param aea The AEA whose widget image was updated.
     */
    void onWidgetImageUpdated(Aea aea);
}
