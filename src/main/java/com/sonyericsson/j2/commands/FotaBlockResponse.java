package com.sonyericsson.j2.commands;

/**
 * Outgoing firmware block; the block bytes as they are.
 */
public class FotaBlockResponse extends Command {

    public FotaBlockResponse(byte[] blockData) {
        super(COMMAND_FOTA_BLOCK_RSP, blockData.length);
        // An empty array leaves data null: only the header is sent.
        if (blockData.length > 0) {
            System.arraycopy(blockData, 0, data, 0, blockData.length);
        }
    }

}
