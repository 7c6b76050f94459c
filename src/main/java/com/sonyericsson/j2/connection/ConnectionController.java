package com.sonyericsson.j2.connection;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.Protocol;

/**
 * Owns the link to the accessory: connects to it, accepts its incoming connections, sends it
 * commands (as an AhaCommandSender) and tells AhaConnectionObservers when the link comes and goes.
 */
public interface ConnectionController extends AhaCommandSender {

    /**
     * Closes the current connection, if any; the observers are told onDisconnected().
     */
    void closeConnection();

    /**
     * Connects to the device with the given Bluetooth address without blocking.
     */
    void connect(String address);

    /**
     * Connects again to the last connected device, if one is known.
     */
    void reconnect();

    boolean isConnected();

    boolean isConnecting();

    void addConnectionObserver(AhaConnectionObserver ahaConnectionObserver);

    void removeConnectionObserver(AhaConnectionObserver ahaConnectionObserver);

    /**
     * Starts listening for connections made by the accessory.
     */
    void startAcceptingConnections();

    void stopAcceptingConnections();

    /**
     * Stops a pending outgoing connect.
     */
    void stopConnecting();

    Protocol getProtocol();

    /**
     * Makes connect and reconnect do nothing until enableOutgoingConnections() is called.
     */
    void disableOutgoingConnections();

    void enableOutgoingConnections();

    /**
     * Told when a connection to the accessory is made or lost.
     */
    interface AhaConnectionObserver {
        void onConnected();

        void onDisconnected();
    }
}
