package com.sonyericsson.j2.content;

import android.graphics.Bitmap;

/**
 * Creates the widget bitmaps of AEA:s that show their events.
 */
public interface EventWidgetBitmapFactory {

    /**
     * Creates the widget bitmap of an AEA, showing its first event to show or, without events,
     * an empty event widget.
     *
     * @param aea The AEA.
     * @return The widget bitmap.
     */
    Bitmap createEventWidgetImage(Aea aea);
}
