package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Incoming request for an app name: [app index][1 = as image, else as text], one byte each.
 */
public class AppNameRequest extends Command {

    private final int appIndex;
    private final boolean textImageRequested;

    public AppNameRequest(byte[] message) {
        super(COMMAND_APP_NAME_REQ);
        ByteBuffer bb = getByteBuffer(message, true);
        appIndex = bb.get() & 0xff;
        textImageRequested = bb.get() == 1;
    }

    public int getAppIndex() {
        return appIndex;
    }

    public boolean isTextImageRequested() {
        return textImageRequested;
    }

    @Override
    public String toString() {
        return super.toString("APP_INDEX=%d IMAGE=%b", appIndex, textImageRequested);
    }

}
