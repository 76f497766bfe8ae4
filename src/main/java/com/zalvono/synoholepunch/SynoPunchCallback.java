/*
 * Callback receiving URD events: close, connect, idle timeout and log text.
 */
package com.zalvono.synoholepunch;

public interface SynoPunchCallback {
    void URDClosed();

    void URDConnected(int port);

    void URDIdleTimeout(int port, int timeout);

    void URDLog(String message);
}
