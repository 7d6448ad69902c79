package com.lanveto.ks_engine.bridge.exception;

/**
 * Query exception for an engine that is not ready
 */
public class KSEngineNotReadyException extends KSEngineQueryException {

	/**
	 * Only a message can be given; no cause is ever attached here.
	 */
	public KSEngineNotReadyException(String message) {
		super(message);
	}
}
