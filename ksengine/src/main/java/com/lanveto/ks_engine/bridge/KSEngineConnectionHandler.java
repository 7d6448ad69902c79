package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineInvalidSettingException;
import com.lanveto.ks_engine.bridge.exception.KSEngineLoginException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryQueueFullException;
import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.exception.KSEngineStartupException;
import com.lanveto.ks_engine.bridge.listener.KSEngineLifecycleListener;
import com.lanveto.ks_engine.bridge.listener.KSEngineSocketListener;
import com.lanveto.ks_engine.query.KSQuery;
import com.lanveto.ks_engine.query.KSResult;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * handles KS connection to KS engine; notifies engine listeners about lifecycle;
 * <ul>
 * <li>Determines if KS engine is already running at configured host/port</li>
 * <ul>
 * <li>not running? Use the internal engine, install it if necessary and start it</li>
 * <li>running? Use the external engine and connect to it</li>
 * </ul>
 * <li>Connect</li>
 * <li>Login to engine with KS workspace location & user</li>
 * </ul>
 *
 */
enum KSEngineConnectionHandler {

    INSTANCE;

    private final List<KSEngineLifecycleListener> listenerList = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService listenerNotificationService = Executors.newFixedThreadPool(1, r -> {
        Thread t = new Thread(r, "ks-engine-lifecycle-listener-notifier");
        t.setDaemon(true);
        return t;
    });

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean retry = new AtomicBoolean(true);

    private KSEngineSocketListener socketListener;
    private KSEngineLifecycleListener logListener;
    private Timer retryTimer;
    private volatile EngineStatus engineStatus = EngineStatus.OFFLINE;

    /**
     * Initializes handler; will launch the KS engine if necessary; and connect and login. Does nothing if already initialized.
     */
    synchronized void initialize() {
        if (initialized.compareAndSet(false, true)) {
            LogService.getRoot().log(Level.FINE, "Initializing KS engine handler");

            logListener = new KSEngineLifecycleListener() {

                @Override
                public void engineStarting() {
                    LogService.getRoot().log(Level.INFO, "Starting KS engine");
                }

                @Override
                public void engineRunning() {
                    LogService.getRoot().log(Level.INFO, "Started KS engine");
                }

                @Override
                public void engineStopping() {
                    LogService.getRoot().log(Level.INFO, "Stopping KS engine");
                }

                @Override
                public void engineOffline() {
                    LogService.getRoot().log(Level.INFO, "KS engine offline");
                }

                @Override
                public void engineConnected() {
                    LogService.getRoot().log(Level.INFO, "Connected to KS engine");
                }

                @Override
                public void engineDisconnected() {
                    LogService.getRoot().log(Level.INFO, "Disconnected from KS engine");
                }

                @Override
                public void engineReady() {
                    LogService.getRoot().log(Level.INFO, "KS engine is ready");
                }

                @Override
                public void engineBusy() {
                    LogService.getRoot().log(Level.INFO, "KS engine is busy");
                }

                @Override
                public void engineErrorRetryable() {
                    LogService.getRoot().log(Level.SEVERE, "KS engine - retryable error");
                }

                @Override
                public void engineErrorSevere() {
                    LogService.getRoot().log(Level.SEVERE, "KS engine - severe error");
                }

                @Override
                public void engineErrorFatal() {
                    LogService.getRoot().log(Level.SEVERE, "KS engine - fatal error");
                }
            };

            registerEngineListener(logListener);

            setEngineStatus(EngineStatus.STARTING);

            KSEngineSettings.INSTANCE.initialize();

            socketListener = new KSEngineSocketListener() {
                @Override
                public void socketConnected() {
                    setEngineStatus(EngineStatus.CONNECTED);
                    try {
                        loginToKSEngine();
                        retry.set(true);
                    } catch (KSEngineLoginException e) {
                        if (e.getCause() instanceof KSEngineInvalidSettingException) {
                            LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
                            setEngineStatus(EngineStatus.ERROR_FATAL);
                        } else {
                            LogService.getRoot().log(Level.SEVERE, "Failed to log into KS engine, KS features will not be available!", e);
                            setEngineStatus(EngineStatus.ERROR_SEVERE);
                        }
                    }
                }

                @Override
                public void socketLoginFailed(Exception e) {
                    LogService.getRoot().log(Level.SEVERE, "Failed to log into KS engine, KS features will not be available!", e);
                    setEngineStatus(EngineStatus.ERROR_SEVERE);
                }

                @Override
                public void socketConnectionFailed(int errorCount, Exception e) {

                    switch (engineStatus) {
                        case ERROR_FATAL:
                            // no more retries
                            return;
                        default:
                            // continue
                    }

                    if (errorCount <= 5) {
                        setEngineStatus(EngineStatus.ERROR_RETRY);
                        long backoffValue = errorCount * errorCount * 500L;
                        if (retryTimer != null) {
                            retryTimer.cancel();
                        }
                        retryTimer = new Timer(true); // create timer backed by daemon thread
                        retryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                connectToKSEngine();
                            }
                        }, backoffValue);
                        LogService.getRoot().log(Level.WARNING,
                                String.format("Error #%d connecting to KS engine, will retry in %d ms!", errorCount, backoffValue), e);

                    } else {
                        LogService.getRoot().log(Level.SEVERE, "Failed connecting to KS engine!", e);
                        setEngineStatus(EngineStatus.ERROR_SEVERE);
                        if (retry.compareAndSet(true, false)) {
                            restartEngine();
                        }
                    }
                }

                @Override
                public void socketReady() {
                    setEngineStatus(EngineStatus.READY);
                }

                @Override
                public void socketBusy() {
                    setEngineStatus(EngineStatus.BUSY);
                }

                @Override
                public void socketClosed() {
                    if (engineStatus == EngineStatus.ERROR_FATAL
                            || engineStatus == EngineStatus.ERROR_SEVERE
                            || engineStatus == EngineStatus.ERROR_RETRY
                            || engineStatus == EngineStatus.STARTING
                    ) {
                        return;
                    }
                    setEngineStatus(EngineStatus.DISCONNECTED);
                    connectToKSEngine();
                }
            };

            // see if something is running at socket
            if (isSocketInUse()) {
                // could use external engine
                LogService.getRoot().log(Level.FINE, "KS engine socket is in use, trying to use external engine");
                KSEngineInstallationHandler.INSTANCE.useExternalKSEngine();
            } else {
                // use internal engine
                LogService.getRoot().log(Level.FINE, "KS engine socket not in use, using internal engine");
                KSEngineInstallationHandler.INSTANCE.useInternalKSEngine();
            }

            try {
                if (!KSEngineInstallationHandler.INSTANCE.isKSEngineInstalled()) {
                    KSEngineInstallationHandler.INSTANCE.installKSEngine();
                }
            } catch (KSEngineInstallationException e) {
                LogService.getRoot().log(Level.SEVERE, "Failed to install KS engine, KS features will not be available!", e);
                setEngineStatus(EngineStatus.ERROR_FATAL);
            }

            try {
                if (!KSEngineInstallationHandler.INSTANCE.isKSEngineRunning()) {
                    KSEngineInstallationHandler.INSTANCE.startKSEngine();
                    setEngineStatus(EngineStatus.RUNNING);
                }
            } catch (KSEngineStartupException e) {
                LogService.getRoot().log(Level.SEVERE, "Failed to start KS engine, KS features will not be available!", e);
                setEngineStatus(EngineStatus.ERROR_FATAL);
            }

            KSEngineSocket.INSTANCE.registerSocketListener(socketListener);
            KSEngineSocket.INSTANCE.initialize();

            // connect and login
            connectToKSEngine();
        }
    }

    /**
     * register listener to engine lifecycle
     *
     * @param listener the listener
     * @throws IllegalArgumentException if listener is {@code null}
     */
    void registerEngineListener(KSEngineLifecycleListener listener) {
        listenerList.add(ValidationUtilV2.requireNonNull(listener, "listener"));
        // notify new listener
        notifyListeners(Collections.singletonList(listener), engineStatus);
    }

    /**
     * unregister listener from engine lifecycle
     *
     * @param listener the listener
     * @throws IllegalArgumentException if listener is {@code null}
     */
    void unregisterEngineLifecycleListener(KSEngineLifecycleListener listener) {
        listenerList.remove(ValidationUtilV2.requireNonNull(listener, "listener"));
    }

    /**
     * create a socket to connect to the engine
     */
    void connectToKSEngine() {
        LogService.getRoot().log(Level.FINE, "Connecting to KS engine");
        try {
            KSEngineSocket.INSTANCE.connectToSocket(KSEngineSettings.INSTANCE.getHost(), KSEngineSettings.INSTANCE.getPort());
        } catch (KSEngineInvalidSettingException e) {
            LogService.getRoot().log(Level.SEVERE, () -> String.format("KS settings invalid: %s KS engine will not be available!", e.getMessage()));
            setEngineStatus(EngineStatus.ERROR_FATAL);
        }
    }

    /**
     * login to KS engine (needs be connected before)
     *
     * @throws KSEngineLoginException if failed to login
     */
    void loginToKSEngine() throws KSEngineLoginException {
        LogService.getRoot().log(Level.FINE, "Logging into KS engine");
        try {
            KSEngineSocket.INSTANCE.login(KSEngineSettings.INSTANCE.getWorkspaceLocation(), KSEngineSettings.INSTANCE.getUser());
        } catch (KSEngineInvalidSettingException e) {
            throw new KSEngineLoginException(
                    String.format("Could not log into KS engine due to invalid settings: %s. Affected key: %s", e.getMessage(), e.getKey()), e);
        }
    }

    /**
     * submits a query to the KS engine
     *
     * @param query the query
     * @return result Future of submitted task
     * @throws KSEngineQueryQueueFullException if no more query can be accepted at the moment
     */
    synchronized Future<KSResult> submitQuery(KSQuery query) throws KSEngineQueryQueueFullException {
        return KSEngineSocket.INSTANCE.submitQuery(query);
    }

    /**
     * shuts down the engine handler; engine handler needs to be {@link #initialize} before you can use it again
     */
    synchronized void shutdown() {
        if (initialized.compareAndSet(true, false)) {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
            KSEngineSocket.INSTANCE.shutdown();

            // cleanup
            KSEngineSocket.INSTANCE.unregisterSocketListener(socketListener);
            socketListener = null;

            if (KSEngineInstallationHandler.INSTANCE.isKSEngineShutdownPossible()) {
                try {
                    setEngineStatus(EngineStatus.STOPPING);
                    KSEngineInstallationHandler.INSTANCE.shutdownKSEngine();
                    setEngineStatus(EngineStatus.OFFLINE);
                } catch (KSEngineShutdownException e) {
                    LogService.getRoot().log(Level.SEVERE, "Failed to shutdown KS engine!", e);
                    setEngineStatus(EngineStatus.DISCONNECTED);
                }
            }

            // cleanup
            unregisterEngineLifecycleListener(logListener);
            logListener = null;
        }
    }

    /**
     * @return the current state of the engine
     */
    EngineStatus getEngineStatus() {
        return engineStatus;
    }

    private boolean isSocketInUse() {
        try {
            new Socket(KSEngineSettings.INSTANCE.getHost(), KSEngineSettings.INSTANCE.getPort()).close();
            // we can establish a connection -> someone is listening on the given port
            return true;
        } catch (KSEngineInvalidSettingException | IOException e) {
            // nobody is listening
            return false;
        }
    }

    private synchronized void setEngineStatus(EngineStatus status) {
        if (engineStatus != status) {
            engineStatus = status;
            notifyAllListeners(status);
        }
    }

    private void notifyAllListeners(EngineStatus status) {
        synchronized (listenerList) {
            notifyListeners(listenerList, status);
        }
    }

    private void notifyListeners(List<KSEngineLifecycleListener> listenerList, EngineStatus status) {
        for (KSEngineLifecycleListener listener : listenerList) {
            switch (status) {
                case STARTING:
                    notifyListener(listener::engineStarting);
                    break;
                case RUNNING:
                    notifyListener(listener::engineRunning);
                    break;
                case CONNECTED:
                    notifyListener(listener::engineConnected);
                    break;
                case DISCONNECTED:
                    notifyListener(listener::engineDisconnected);
                    break;
                case READY:
                    notifyListener(listener::engineReady);
                    break;
                case BUSY:
                    notifyListener(listener::engineBusy);
                    break;
                case ERROR_RETRY:
                    notifyListener(listener::engineErrorRetryable);
                    break;
                case ERROR_SEVERE:
                    notifyListener(listener::engineErrorSevere);
                    break;
                case ERROR_FATAL:
                    notifyListener(listener::engineErrorFatal);
                    break;
                case STOPPING:
                    notifyListener(listener::engineStopping);
                    break;
                case OFFLINE:
                    notifyListener(listener::engineOffline);
                    break;
                default:
                    LogService.getRoot().log(Level.WARNING, () -> String.format("KS engineStatus %s not handled, cannot notify listeners!", status));
                    return;
            }
        }
    }

    private void notifyListener(Runnable task) {
        try {
            listenerNotificationService.submit(task);
        } catch (RejectedExecutionException e) {
            LogService.getRoot().log(Level.WARNING, "Failed to notify listener about KS engine lifecycle event", e);
        }
    }

    private static void restartEngine() {
        Thread thread = new Thread(() -> {
            KSEngineBridge.INSTANCE.shutdown();

            // wait a second
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

            KSEngineBridge.INSTANCE.initialize();

        });
        thread.setDaemon(true);
        thread.start();
    }
}
