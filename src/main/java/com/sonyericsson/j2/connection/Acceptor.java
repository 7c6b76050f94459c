package com.sonyericsson.j2.connection;

/**
 * Accepts connections made by the accessory and hands them to an AcceptorObserver.
 */
public interface Acceptor {

    /**
     * Starts listening without blocking; the observer is told of each accepted connection.
     */
    void startAcceptingConnections(AcceptorObserver observer);

    void stopAcceptingConnections();

    boolean isListening();
}
