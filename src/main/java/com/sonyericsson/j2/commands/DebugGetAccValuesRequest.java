package com.sonyericsson.j2.commands;

/**
 * Outgoing request for the double knock parameters.
 */
public class DebugGetAccValuesRequest extends Command {

    public DebugGetAccValuesRequest() {
        super(COMMAND_DEBUG_GET_ACC_VALUES_REQ);
    }

}
