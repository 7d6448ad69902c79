package com.lanveto.ks_engine.bridge.exception;

/**
 * Startup exception for an error during startup of KSEngine
 * 
 * 
 */
public class KSEngineStartupException extends KSEngineException {
	/**
	 * Creates an exception with a message
	 *
	 * @param message
	 */
	public KSEngineStartupException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a message and a root cause
	 *
	 * @param message
	 * @param cause
	 */
	public KSEngineStartupException(String message, Throwable cause) {
		// Pass the underlying failure as the cause so startup errors keep their stack trace.
		super(message, cause);
	}

}
