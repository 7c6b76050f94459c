package com.sonyericsson.j2.commands;

/**
 * Outgoing text block of an event: [block text height u8][block image bytes].
 */
public class EventTextBlockResponse extends Command {

    public EventTextBlockResponse(byte[] block, int blockTextHeight) {
        super(COMMAND_EVENT_TEXT_BLOCK_RSP, 1 + block.length);
        data[0] = (byte) blockTextHeight;
        System.arraycopy(block, 0, data, 1, block.length);
    }

}
