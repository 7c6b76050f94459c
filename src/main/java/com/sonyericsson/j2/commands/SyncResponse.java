package com.sonyericsson.j2.commands;

/**
 * Outgoing answer to a sync request.
 */
public class SyncResponse extends Command {

    public SyncResponse() {
        super(COMMAND_SYNC_RESPONSE);
    }

}
