/*
 * Decodes a widget image request into the widget index and scale factor, both read unsigned in
 * frame order and exposed through getters and toString.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Incoming request for a widget image: [widget index][scale factor], one byte each.
 */
public class WidgetImageRequest extends Command {

    private final int widgetIndex;
    private final int scaleFactor;

    public WidgetImageRequest(byte[] message) {
        super(COMMAND_WIDGET_IMAGE_REQ);
        ByteBuffer bb = getByteBuffer(message, true);
        // Index comes first, then scale; masking maps a raw 0xFF to 255.
        widgetIndex = bb.get() & 0xff;
        scaleFactor = bb.get() & 0xff;
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public String toString() {
        return super.toString("WIDGET_INDEX=%d SCALE=%d", widgetIndex, scaleFactor);
    }

}
