package com.sonyericsson.j2.connection;

/**
 * Told when a Connection has been closed, by either side.
 */
public interface ConnectionObserver {
    void onDisconnected();
}
