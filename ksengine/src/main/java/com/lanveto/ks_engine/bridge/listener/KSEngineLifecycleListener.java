package com.lanveto.ks_engine.bridge.listener;

/**
 * Listener for lifecycle events. Implement this interface to get notified of any {@link com.lanveto.ks_engine.bridge.EngineStatus} changes.
 */
public interface KSEngineLifecycleListener {

    /**
     * Signals the engine is now STARTING.
     */
    void engineStarting();


    /**
     * Signals the engine is now RUNNING.
     */
    void engineRunning();


    /**
     * Signals the engine is now STOPPING.
     */
    void engineStopping();


    /**
     * Signals the engine is now OFFLINE.
     */
    void engineOffline();


    /**
     * Signals the engine is now CONNECTED.
     */
    void engineConnected();


    /**
     * Signals the engine is now DISCONNECTED.
     */
    void engineDisconnected();

    /**
     * Signals that the engine is now {@link com.lanveto.ks_engine.bridge.EngineStatus#READY}.
     */
    void engineReady();

    /**
     * Signals that the engine is now {@link com.lanveto.ks_engine.bridge.EngineStatus#BUSY}.
     */
    void engineBusy();

    /**
     * Signals that the engine is now {@link com.lanveto.ks_engine.bridge.EngineStatus#ERROR_RETRY}.
     */
    void engineErrorRetryable();

    /**
     * Signals that the engine is now {@link com.lanveto.ks_engine.bridge.EngineStatus#ERROR_SEVERE}.
     */
    void engineErrorSevere();

    /**
     * Signals that the engine is now {@link com.lanveto.ks_engine.bridge.EngineStatus#ERROR_FATAL}.
     */
    void engineErrorFatal();
}
