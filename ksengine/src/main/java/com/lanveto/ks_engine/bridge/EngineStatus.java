package com.lanveto.ks_engine.bridge;

/**
 * possible states of the ks-engine lifecycle
 */
public enum EngineStatus {
    /**
     * engine not running (yet)
     */
    OFFLINE,
    /**
     * engine starting
     */
    STARTING,
    /**
     * engine running but not connected yet
     */
    RUNNING,
    /**
     * engine is shutting down
     */
    STOPPING,
    /**
     * connected to the engine
     */
    CONNECTED,
    /**
     * disconnected from engine, but engine is (hopefully) still running
     */
    DISCONNECTED,
    /**
     * connected to engine and ready to accept queries
     */
    READY,
    /**
     * connected, but engine is currently busy (e.g. processing a query)
     */
    BUSY,
    /**
     * temporary error state, recovery is (supposedly) possible
     */
    ERROR_RETRY,
    /**
     * severe error state
     */
    ERROR_SEVERE,
    /**
     * unrecoverable error state, engine not available
     */
    ERROR_FATAL;
}
