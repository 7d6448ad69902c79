package com.lanveto.ks_engine.bridge.listener;

/**
 * Listener for bridge events. Implement this interface to get notified of any {@link com.lanveto.ks_engine.bridge.BridgeStatus} changes.
 */
public interface KSEngineBridgeListener
{

	/**
	 * Signals that the bridge is now {@link com.lanveto.ks_engine.bridge.BridgeStatus#READY}.
	 */
	void bridgeReady();


	/**
	 * Signals that the bridge is now {@link com.lanveto.ks_engine.bridge.BridgeStatus#BUSY}.
	 */
	void bridgeBusy();


	/**
	 * Signals that the bridge is now {@link com.lanveto.ks_engine.bridge.BridgeStatus#NOT_READY}.
	 */
	void bridgeNotReady();


	/**
	 * Signals that the bridge is now in an error state.
	 */
	void bridgeError();

}
