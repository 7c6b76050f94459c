package com.sonyericsson.j2.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One open link to the accessory. Closing it tells its ConnectionObservers once.
 */
public interface Connection {

    void addObserver(ConnectionObserver observer);

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * @return true if the other connection leads to the same remote device as this one.
     */
    boolean isSameEndpoint(Connection other);

    /**
     * Closes the link and tells the observers onDisconnected(); later calls do nothing.
     */
    void close();
}
