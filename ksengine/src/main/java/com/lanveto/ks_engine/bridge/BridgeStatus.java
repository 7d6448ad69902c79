package com.lanveto.ks_engine.bridge;

public enum BridgeStatus {
    /**
     * bridge ready to be used
     */
    READY,
    /**
     * bridge used by another client / internal work
     */
    BUSY,
    /**
     * bridge not ready, i.e. needs to connect / start / login
     */
    NOT_READY,
    /**
     * bridge in error state
     */
    ERROR
}
