package com.sonyericsson.j2.commands;

/**
 * Outgoing request to redraw a level; one byte payload, the level.
 */
public class LevelInvalidate extends Command {

    public LevelInvalidate(int level) {
        super(COMMAND_LEVEL_INVALIDATE, 1);
        data[0] = (byte) level;
    }

}
