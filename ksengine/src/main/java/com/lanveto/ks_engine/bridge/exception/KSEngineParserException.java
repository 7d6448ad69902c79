package com.lanveto.ks_engine.bridge.exception;

/**
 * Exception should be thrown if an error occurs during parsing of any parser relevant to KSEngine query preparation
 *
 */
public class KSEngineParserException extends KSEngineException {

	/**
	 * Creates an exception with a message
	 *
	 * @param message
	 */
	public KSEngineParserException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a message from a root cause
	 *
	 * @param cause
	 */
	public KSEngineParserException(Throwable cause) {
		// Reuses the cause's message, which may be null; a null cause throws NullPointerException
		// here.
		super(cause.getMessage(), cause);
	}

}
