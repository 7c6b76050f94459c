package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.AccessoryState.MenuLevel;

/**
 * Incoming menu level of the accessory; one byte, the MenuLevel ordinal.
 */
public class LevelNotification extends Command {

    private final MenuLevel uiLevel;

    public LevelNotification(byte[] message) {
        super(COMMAND_LEVEL_NOTIFICATION);
        int code = getByteBuffer(message, true).get() & 0xff;
        MenuLevel[] levels = MenuLevel.values();
        // An unknown code must not throw, or the frame (and its Ack) is dropped.
        uiLevel = code < levels.length ? levels[code] : MenuLevel.UnknownLevel;
    }

    public MenuLevel getUiLevel() {
        return uiLevel;
    }

    @Override
    public String toString() {
        return super.toString("LEVEL=%s", uiLevel);
    }

}
