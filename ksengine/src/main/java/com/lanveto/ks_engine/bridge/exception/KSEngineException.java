package com.lanveto.ks_engine.bridge.exception;

/**
 * General exception for anything related to KSEngine
 * 
 *
 */
public class KSEngineException extends Exception {

	/**
	 * Creates an exception with a message
	 * @param message
	 */
	public KSEngineException(String message) {
		// Extending Exception makes this and every subclass checked, so callers must catch or
		// declare them.
		super(message);
	}

	/**
	 * Creates an exception with a message and a root cause
	 * @param message
	 * @param cause
	 */
	public KSEngineException(String message, Throwable cause) {
		super(message, cause);
	}

}
