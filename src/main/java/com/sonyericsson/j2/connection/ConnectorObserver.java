package com.sonyericsson.j2.connection;

/**
 * Told how an outgoing connect goes.
 */
public interface ConnectorObserver {

    void onConnected(Connection c);

    void onConnecting();

    void onFailure(String msg);
}
