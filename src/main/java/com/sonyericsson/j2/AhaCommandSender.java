package com.sonyericsson.j2;

import com.sonyericsson.j2.commands.Command;

/**
 * Sends commands to the accessory.
 */
public interface AhaCommandSender {

    /**
     * Sends a command to the accessory.
     *
     * @param cmd The command to send.
     */
    void sendCommand(Command cmd);
}
