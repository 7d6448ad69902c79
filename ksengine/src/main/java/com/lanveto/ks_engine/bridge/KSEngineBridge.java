package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineNotReadyException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryQueueFullException;
import com.lanveto.ks_engine.bridge.listener.KSEngineBridgeListener;
import com.lanveto.ks_engine.bridge.listener.KSEngineLifecycleListener;
import com.lanveto.ks_engine.query.KSQuery;
import com.lanveto.ks_engine.query.KSResult;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ShutdownHooks;
import com.solrevex.tools.ValidationUtilV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * KS bridge, responsible for connecting KS to the KS engine. <br/> Handles initialisation, connection handling and query (task) submission to KS engine. <br/> Maintains engine status &
 * bridge status; notifies bridge listeners.
 *
 */
public enum KSEngineBridge {
    /**
     * singleton instance
     */
    INSTANCE;

    private final List<KSEngineBridgeListener> listenerList = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService listenerNotificationService = Executors.newFixedThreadPool(1, r -> {
        Thread t = new Thread(r, "ks-engine-bridge-listener-notifier");
        t.setDaemon(true);
        return t;
    });

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private volatile BridgeStatus bridgeStatus = BridgeStatus.NOT_READY;

    private KSEngineLifecycleListener engineListener;

    /**
     * Initializes the bridge; may be slow because it installs and starts the KS engine and connects to the engine. Does nothing if already initialized.
     */
    public synchronized void initialize() {
        if (initialized.compareAndSet(false, true)) {
            LogService.getRoot().log(Level.FINE, "Initializing KS engine bridge");
            engineListener = new KSEngineLifecycleListener() {
                @Override
                public void engineStarting() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineRunning() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineStopping() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineOffline() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineConnected() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineDisconnected() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineReady() {
                    setBridgeStatus(BridgeStatus.READY);
                }

                @Override
                public void engineBusy() {
                    setBridgeStatus(BridgeStatus.BUSY);
                }

                @Override
                public void engineErrorRetryable() {
                    setBridgeStatus(BridgeStatus.NOT_READY);
                }

                @Override
                public void engineErrorSevere() {
                    setBridgeStatus(BridgeStatus.ERROR);
                }

                @Override
                public void engineErrorFatal() {
                    setBridgeStatus(BridgeStatus.ERROR);
                }
            };

            KSEngineConnectionHandler.INSTANCE.registerEngineListener(engineListener);

            KSEngineConnectionHandler.INSTANCE.initialize();
            ShutdownHooks.addShutdownHook(this::shutdown);
        }
    }

    /**
     * submits a query to the KS engine
     *
     * @param query the query
     * @return result Future of submitted task
     * @throws KSEngineNotReadyException        if the bridge is not in a state to accept queries either because it still needs to initialize or shutdown or some and
     *                                          engine error state
     * @throws KSEngineQueryQueueFullException  if no more query can be accepted at the moment
     * @throws IllegalArgumentException         if query is {@code null}
     */
    public Future<KSResult> submitQuery(KSQuery query) throws KSEngineNotReadyException, KSEngineQueryQueueFullException {
        ValidationUtilV2.requireNonNull(query, "query");

        if (bridgeStatus == BridgeStatus.NOT_READY || bridgeStatus == BridgeStatus.ERROR) {
            throw new KSEngineNotReadyException("KS engine bridge not ready!");
        }
        return KSEngineConnectionHandler.INSTANCE.submitQuery(query);
    }

    /**
     * register listener to engine bridge lifecycle
     *
     * @param listener the listener
     * @throws IllegalArgumentException if listener is {@code null}
     */
    public void registerEngineBridgeListener(KSEngineBridgeListener listener) {
        listenerList.add(ValidationUtilV2.requireNonNull(listener, "listener"));
        // notify new listener
        notifyListeners(Collections.singletonList(listener), bridgeStatus);
    }

    /**
     * unregister listener from engine bridge lifecycle
     *
     * @param listener the listener
     * @throws IllegalArgumentException if listener is {@code null}
     */
    public void unregisterEngineBridgeListener(KSEngineBridgeListener listener) {
        listenerList.remove(ValidationUtilV2.requireNonNull(listener, "listener"));
    }

    /**
     * register listener to engine lifecycle
     *
     * @param listener the listener
     * @throws IllegalArgumentException if listener is {@code null}
     */
    public void registerEngineListener(KSEngineLifecycleListener listener) {
        KSEngineConnectionHandler.INSTANCE.registerEngineListener(ValidationUtilV2.requireNonNull(listener, "listener"));
    }

    /**
     * unregister listener from engine lifecycle
     *
     * @param listener the listener
     * @throws IllegalArgumentException if listener is {@code null}
     */
    public void unregisterEngineListener(KSEngineLifecycleListener listener) {
        KSEngineConnectionHandler.INSTANCE.unregisterEngineLifecycleListener(ValidationUtilV2.requireNonNull(listener, "listener"));
    }

    /**
     * shuts down the bridge; it needs to be {@link #initialize initialized} again before it can be used
     */
    public void shutdown() {
        if (initialized.compareAndSet(true, false)) {
            setBridgeStatus(BridgeStatus.NOT_READY);
            KSEngineConnectionHandler.INSTANCE.shutdown();
            KSEngineConnectionHandler.INSTANCE.unregisterEngineLifecycleListener(engineListener);
            engineListener = null;
        }
    }

    /**
     * @return the current status of the bridge
     */
    public BridgeStatus getBridgeStatus() {
        return bridgeStatus;
    }

    /**
     * @return the current state of the engine
     */
    public EngineStatus getEngineStatus() {
        return KSEngineConnectionHandler.INSTANCE.getEngineStatus();
    }

    private synchronized void setBridgeStatus(BridgeStatus status) {
        if (bridgeStatus != status) {
            bridgeStatus = status;
            notifyAllListeners(status);
        }
    }

    private void notifyAllListeners(BridgeStatus status) {
        synchronized (listenerList) {
            notifyListeners(listenerList, status);
        }
    }

    private void notifyListeners(List<KSEngineBridgeListener> listenerList, BridgeStatus status) {
        for (KSEngineBridgeListener listener : listenerList) {
            switch (status) {
                case READY:
                    notifyListener(listener::bridgeReady);
                    break;
                case BUSY:
                    notifyListener(listener::bridgeBusy);
                    break;
                case NOT_READY:
                    notifyListener(listener::bridgeNotReady);
                    break;
                case ERROR:
                    notifyListener(listener::bridgeError);
                    break;
                default:
                    LogService.getRoot().log(Level.WARNING, () -> String.format("KS BridgeStatus %s not handled, cannot notify listeners!", status));
                    return;
            }
        }
    }

    private void notifyListener(Runnable task) {
        try {
            listenerNotificationService.submit(task);
        } catch (RejectedExecutionException e) {
            LogService.getRoot().log(Level.WARNING, "Failed to notify listener about KS Bridge event", e);
        }
    }
}
