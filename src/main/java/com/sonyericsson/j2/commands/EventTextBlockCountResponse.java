package com.sonyericsson.j2.commands;

/**
 * Outgoing text block count of an event: [count u8][total text height, 2 bytes big-endian].
 */
public class EventTextBlockCountResponse extends Command {

    public EventTextBlockCountResponse(int blockCount, int textHeight) {
        super(COMMAND_EVENT_TEXT_BLOCK_COUNT_RSP, 3);
        data[0] = (byte) blockCount;
        data[1] = (byte) (textHeight >> 8);
        data[2] = (byte) textHeight;
    }

}
