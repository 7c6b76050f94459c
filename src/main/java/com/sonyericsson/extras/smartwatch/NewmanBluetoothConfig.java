package com.sonyericsson.extras.smartwatch;

import com.sonyericsson.j2.connection.BluetoothConnectionController;

import java.util.UUID;

/**
 * Representation of Bluetooth configuration
 */
public class NewmanBluetoothConfig implements BluetoothConnectionController.BluetoothConfiguration
{

    /**
     * The client and server UUIDs differ only in the last digit of the first group. Both must
     * match the accessory side.
     */
    @Override
    public UUID getAhaClientUUID()
    {
        //Bluetooth UUID of the AHA client
        String AHA_CLIENT_UUID = "8E780503-3c51-11e1-8d8d-001cc4d601d8";
        // UUID.fromString accepts the mixed-case hex used here.
        return UUID.fromString(AHA_CLIENT_UUID);
    }

    @Override
    public UUID getAhaServerUUID()
    {
        //Bluetooth UUID of the AHA server
        String AHA_SERVER_UUID = "8E780502-3c51-11e1-8d8d-001cc4d601d8";
        return UUID.fromString(AHA_SERVER_UUID);
    }
}
