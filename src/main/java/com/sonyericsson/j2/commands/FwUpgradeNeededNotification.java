package com.sonyericsson.j2.commands;

/**
 * Outgoing notice that the accessory firmware must be upgraded.
 */
public class FwUpgradeNeededNotification extends Command {

    public FwUpgradeNeededNotification() {
        super(COMMAND_FW_UPGRADE_NEEDED_NOTIFICATION);
    }

}
