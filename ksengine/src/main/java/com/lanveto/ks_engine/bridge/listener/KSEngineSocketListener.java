package com.lanveto.ks_engine.bridge.listener;

/**
 * Listener for lifecycle events. Implement this interface to get notified of any {@link com.lanveto.ks_engine.bridge.SocketStatus} changes.
 * Use {@link #socketLoginFailed(Exception)} to handle non recoverable errors, i.e. logins, immediately. Use {@link #socketConnectionFailed(int, Exception)} to
 * handle recoverable or retryable errors.
 */
public interface KSEngineSocketListener {
    /**
     * Signals that the socket connection is now {@link com.lanveto.ks_engine.bridge.SocketStatus#CONNECTED}.
     */
    void socketConnected();

    /**
     * Signals that the login to the KS engine was not successful, i.e. due to authentication failure.
     *
     * @param e The cause of the error, if available.
     */
    void socketLoginFailed(Exception e);

    /**
     * Signals that the socket connection has failed. This also means it is also no longer {@link com.lanveto.ks_engine.bridge.SocketStatus#CONNECTED}.
     *
     * @param retries The amount of reconnection attempts made so far.
     * @param e       The cause of the error, if available.
     */
    void socketConnectionFailed(int retries, Exception e);

    /**
     * Signals that the socket connection is now {@link com.lanveto.ks_engine.bridge.SocketStatus#READY}.
     */
    void socketReady();

    /**
     * Signals that the socket connection is now {@link com.lanveto.ks_engine.bridge.SocketStatus#BUSY}.
     */
    void socketBusy();

    /**
     * Signals that the socket connection is now {@link com.lanveto.ks_engine.bridge.SocketStatus#CLOSED}.
     */
    void socketClosed();
}
