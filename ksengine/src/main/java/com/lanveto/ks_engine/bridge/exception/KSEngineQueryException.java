package com.lanveto.ks_engine.bridge.exception;

/**
 * Query exception for any query related issue
 * 
 * 
 */
public abstract class KSEngineQueryException extends KSEngineException {

	/**
	 * Abstract, so only the concrete query subclasses are ever thrown.
	 */
	public KSEngineQueryException(String message) {
		super(message);
	}

	public KSEngineQueryException(String message, Throwable cause) {
		super(message, cause);
	}

}
