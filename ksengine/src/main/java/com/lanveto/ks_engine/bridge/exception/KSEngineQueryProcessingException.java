/*
 * Wraps a query-processing failure as a checked query exception that carries only its cause.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Query Processing exception
 * 
 * 
 */
public class KSEngineQueryProcessingException extends KSEngineQueryException {

	public KSEngineQueryProcessingException(Throwable cause) {
		// The message is always empty, so the detail must be read from getCause().
		super("", cause);
	}

}
