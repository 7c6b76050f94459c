/*
 * Incoming icon request; the first payload byte gives the app index.
 */
package com.sonyericsson.j2.commands;

/**
 * Incoming request for the icon of an app.
 */
public class AppIconRequest extends Command {

    private final int appIndex;

    public AppIconRequest(byte[] message) {
        super(COMMAND_APP_ICON_REQ);
        // The mask reads the byte unsigned: 0xC8 gives 200, not -56.
        appIndex = getByteBuffer(message, true).get() & 0xff;
    }

    public int getAppIndex() {
        return appIndex;
    }

    @Override
    public String toString() {
        return super.toString("APP_INDEX=%d", appIndex);
    }

}
