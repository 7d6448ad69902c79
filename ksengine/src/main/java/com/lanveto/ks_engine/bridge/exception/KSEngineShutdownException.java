package com.lanveto.ks_engine.bridge.exception;

/**
 * Shutdown exception for an error during shutdown of KSEngine
 * 
 * 
 */
public class KSEngineShutdownException extends KSEngineException {

	/**
	 * Creates an exception with a message
	 * @param message
	 */
	public KSEngineShutdownException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a message and a root cause
	 * @param message
	 * @param cause
	 */
	public KSEngineShutdownException(String message, Throwable cause) {
		// Pass the underlying failure as the cause so shutdown errors keep their stack trace.
		super(message, cause);
	}

}
