package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.exception.KSEngineStartupException;

/**
 * Provides access to an operating system dependent installation of the KS Engine.
 *
 */
public interface KSEngineInstaller {

    /**
     * @return {@code true} if the engine is already installed on disk, {@code false} otherwise
     */
    boolean isEngineInstalled() throws KSEngineInstallationException;

    /**
     * Installs the engine
     * 
     */
    void installEngine() throws KSEngineInstallationException;

    /**
     * Polls the engine
     * 
     * @return if the engine is running
     */
    boolean isKSEngineRunning() throws KSEngineStartupException;

    /**
     * Starts the OS-dependent KS engine.
     * 
     * @param port the server port
     */
    void startKSEngine(int port) throws KSEngineStartupException;


    /**
     * Returns whether the KSEngine can be shut down via this runner.
     * 
     */
    boolean isKSEngineShutdownPossible();
    /**
     * Shut down the engine
     */
    void shutdownKSEngine() throws KSEngineShutdownException;
}
