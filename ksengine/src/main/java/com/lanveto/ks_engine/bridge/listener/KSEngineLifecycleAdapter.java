/*
 * Collapses the lifecycle callbacks into one status callback: each listener method forwards its
 * matching EngineStatus constant to engineStatusChanged, so a subclass handles every lifecycle
 * event in a single method.
 */
package com.lanveto.ks_engine.bridge.listener;

import com.lanveto.ks_engine.bridge.EngineStatus;

public abstract class KSEngineLifecycleAdapter implements KSEngineLifecycleListener {
    /**
     * The only extension point. It receives STARTING, RUNNING, STOPPING, OFFLINE, CONNECTED,
     * DISCONNECTED, READY, BUSY or one of the three error levels, with one call per event.
     */
    public abstract void engineStatusChanged(EngineStatus status);

    /**
     * The callbacks are final so a subclass cannot handle one event outside engineStatusChanged.
     */
    @Override
    public final void engineStarting() {
        engineStatusChanged(EngineStatus.STARTING);
    }


    @Override
    public final void engineRunning() {
        engineStatusChanged(EngineStatus.RUNNING);
    }


    @Override
    public final void engineStopping() {
        engineStatusChanged(EngineStatus.STOPPING);
    }


    @Override
    public final void engineOffline() {
        engineStatusChanged(EngineStatus.OFFLINE);
    }


    @Override
    public final void engineConnected() {
        engineStatusChanged(EngineStatus.CONNECTED);
    }


    @Override
    public final void engineDisconnected() {
        engineStatusChanged(EngineStatus.DISCONNECTED);
    }

    @Override
    public final void engineReady()
    {
        engineStatusChanged(EngineStatus.READY);
    }

    @Override
    public final void engineBusy()
    {
        engineStatusChanged(EngineStatus.BUSY);
    }

    @Override
    public final void engineErrorRetryable()
    {
        engineStatusChanged(EngineStatus.ERROR_RETRY);
    }

    @Override
    public final void engineErrorSevere()
    {
        engineStatusChanged(EngineStatus.ERROR_SEVERE);
    }

    @Override
    public final void engineErrorFatal()
    {
        engineStatusChanged(EngineStatus.ERROR_FATAL);
    }
}
