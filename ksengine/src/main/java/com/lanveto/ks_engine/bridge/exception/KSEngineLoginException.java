package com.lanveto.ks_engine.bridge.exception;

/**
 * Login exception for local login to a KSEngine
 * 
 */
public class KSEngineLoginException extends KSEngineConnectionException {

	/**
	 * Catching KSEngineConnectionException also catches login failures, since this extends it.
	 */
	public KSEngineLoginException(String message) {
		super(message);
	}

	public KSEngineLoginException(String message, Throwable cause) {
		super(message, cause);
	}

}
