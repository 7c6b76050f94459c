package com.sonyericsson.j2.commands;

/**
 * Outgoing request to put the accessory in DFU mode.
 */
public class EnterDfuMode extends Command {

    public EnterDfuMode() {
        super(COMMAND_ENTER_DFU_MODE);
    }

}
