package com.sonyericsson.j2.connection;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;

/**
 * Runs a listening thread that calls accept() again and again, reporting each connection, until
 * stopped or until accept() fails. Subclasses supply the blocking accept() and a cancelAccept()
 * that unblocks it from another thread.
 */
public abstract class AbstractAcceptor implements Acceptor {

    private AcceptorObserver observer;
    private volatile boolean stopping;
    private volatile boolean listening;

    /**
     * Blocks until a device connects.
     */
    protected abstract Connection accept() throws IOException;

    /**
     * Makes a pending accept() return, by throwing.
     */
    protected abstract void cancelAccept();

    @Override
    public void startAcceptingConnections(final AcceptorObserver observer) {
        this.observer = observer;
        stopping = false;
        listening = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                acceptConnections(observer);
            }
        };
        thread.setName("AcceptThread");
        thread.start();
    }

    private void acceptConnections(AcceptorObserver observer) {
        try {
            while (!stopping) {
                observer.onAccepting();
                Connection c = accept();
                observer.onConnected(c);
            }
        } catch (IOException e) {
            // Closing the socket in stopAcceptingConnections() also ends up here; onStopped()
            // has been told there.
            if (!stopping) {
                AhaLog.d(e, "Failed accepting connection.");
                listening = false;
                observer.onFailure(e.getMessage());
                observer.onStopped();
            }
        }
    }

    @Override
    public void stopAcceptingConnections() {
        stopping = true;
        listening = false;
        cancelAccept();
        observer.onStopped();
    }

    @Override
    public boolean isListening() {
        return listening;
    }
}
