package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.exception.KSEngineStartupException;

/**
 *
 * Installs, starts and shuts down the KS engine.
 *
 * 
 */
public interface KSEngineInstaller {

	/**
	 * Checks if the KS engine is installed or not.
	 * @return true if the engine is installed, false otherwise
	 * @throws KSEngineInstallationException if an error occurred during the check
	 */
	boolean isEngineInstalled() throws KSEngineInstallationException;

	/**
	 * Installs KS engine
	 */
	void installEngine() throws KSEngineInstallationException;

	/**
	 * Checks if the KS engine is running
	 * @return true if the engine is running, false otherwise
	 */
	boolean isKSEngineRunning() throws KSEngineStartupException;

	/**
	 * Starts KS engine
	 * @throws KSEngineStartupException if an error occurred when starting the engine
	 */
	void startKSEngine() throws KSEngineStartupException;

	/**
	 * @return {@code true} if kill command possible. (engine installed and started with this installer)
	 */
	boolean isKSEngineShutdownPossible();

	/**
	 * Kills KS Engine
	 * @throws KSEngineShutdownException if the engine could not be shut down
	 */
	void shutdownKSEngine() throws KSEngineShutdownException;

}
