package com.lanveto.ks_engine.bridge.exception;

/**
 * Exception should be thrown if an error occurs during installation of KSEngine
 * 
 */
public class KSEngineInstallationException extends KSEngineException {

	/**
	 * Creates an exception with a message
	 * @param message
	 */
	public KSEngineInstallationException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a message and a root cause
	 * @param message
	 * @param cause
	 */
	public KSEngineInstallationException(String message, Throwable cause) {
		// The message stays as given; the cause only adds the underlying failure and its stack
		// trace.
		super(message, cause);
	}

}
