package com.lanveto.ks_engine.bridge.exception;

/**
 * Connection exception for a connection related issue
 * 
 *
 */
public class KSEngineConnectionException extends KSEngineException {

	/**
	 * Being a subclass of KSEngineException, this stays checked and must be caught or declared.
	 */
	public KSEngineConnectionException(String message) {
		super(message);
	}

	/**
	 * Pass the underlying failure as the cause so its stack trace is kept.
	 */
	public KSEngineConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
