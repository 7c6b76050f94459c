package com.sonyericsson.j2.connection;

/**
 * Told by an Acceptor, on its listening thread, what it is doing.
 */
public interface AcceptorObserver {

    /**
     * Waiting for the next incoming connection.
     */
    void onAccepting();

    void onConnected(Connection c);

    /**
     * Listening failed; onStopped() follows.
     */
    void onFailure(String msg);

    /**
     * The acceptor no longer listens, stopped or failed.
     */
    void onStopped();
}
