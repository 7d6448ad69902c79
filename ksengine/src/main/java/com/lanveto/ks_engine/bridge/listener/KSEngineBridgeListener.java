package com.lanveto.ks_engine.bridge.listener;

/**
 * Listener for bridge events. Implement this interface to get notified of any {@link com.lanveto.ks_engine.bridge.EngineStatus} changes.
 */
public interface KSEngineBridgeListener
{

	/**
	 * Signals that the bridge is now {@link com.lanveto.ks_engine.bridge.EngineStatus#READY}.
	 */
	void bridgeReady();


	/**
	 * Signals that the bridge is now {@link com.lanveto.ks_engine.bridge.EngineStatus#BUSY}.
	 */
	void bridgeBusy();


	/**
	 * Signals that the bridge is now {@link com.lanveto.ks_engine.bridge.EngineStatus#DISCONNECTED} or {@link com.lanveto.ks_engine.bridge.EngineStatus#OFFLINE}.
	 */
	void bridgeNotReady();


	/**
	 * Signals that the bridge is now in an error state.
	 */
	void bridgeError();

}
