package com.sonyericsson.j2.connection;

import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.commands.Command;

/**
 * No-op controller: it never connects, never reports a connection and drops every command and
 * observer.
 */
public class DummyConnectionController implements ConnectionController {

    @Override
    public void closeConnection() {
        // Do nothing since this is a dummy controller
    }

    @Override
    public void connect(String address) {
        // Do nothing since this is a dummy controller
    }

    @Override
    public void reconnect() {
        // Do nothing since this is a dummy controller
    }

    public void reconnect(ConnectorObserver connectorObserver) {
        // Do nothing since this is a dummy controller
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void sendCommand(Command cmd) {
        // Do nothing since this is a dummy controller

    }

    @Override
    public void addConnectionObserver(AhaConnectionObserver ahaConnectionObserver) {
        // Do nothing since this is a dummy controller

    }

    @Override
    public void startAcceptingConnections() {
        // Do nothing since this is a dummy controller

    }

    @Override
    public void stopAcceptingConnections() {
        // Do nothing since this is a dummy controller

    }

    @Override
    public void stopConnecting() {
        // Do nothing since this is a dummy controller
    }

    @Override
    public Protocol getProtocol() {
        // Returns a new Protocol built with null on each call, so no state is shared between
        // calls.
        return new Protocol(null);
    }

    @Override
    public void disableOutgoingConnections() {
        // Do nothing since this is a dummy controller
    }

    @Override
    public void enableOutgoingConnections() {
        // Do nothing since this is a dummy controller
    }

    @Override
    public void removeConnectionObserver(AhaConnectionObserver ahaConnectionObserver) {
        // Do nothing since this is a dummy controller

    }
}
