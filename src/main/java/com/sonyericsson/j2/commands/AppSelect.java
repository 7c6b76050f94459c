package com.sonyericsson.j2.commands;

/**
 * Incoming selection of an app in the app list.
 */
public class AppSelect extends Command {

    private final int appIndex;

    public AppSelect(byte[] message) {
        super(COMMAND_APP_SELECT);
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
