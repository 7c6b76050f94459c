package com.sonyericsson.j2.commands;

/**
 * Incoming double knock parameters; kept as the whole frame, which the debug screen reads from
 * byte 3: [enabled][count][count x (id, value)].
 */
public class DebugGetAccValuesResponse extends Command {

    private final byte[] message;

    public DebugGetAccValuesResponse(byte[] message) {
        super(COMMAND_DEBUG_GET_ACC_VALUES_RSP);
        this.message = message;
    }

    /**
     * The whole received frame, header included.
     */
    public byte[] getDoubleKnockParams() {
        return message;
    }

}
