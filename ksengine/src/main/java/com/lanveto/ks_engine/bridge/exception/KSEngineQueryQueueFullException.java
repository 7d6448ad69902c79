/*
 * Exception type for a full query queue, carrying only a message.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Query queue full exception
 * 
 * 
 */
public class KSEngineQueryQueueFullException extends KSEngineQueryException {

	public KSEngineQueryQueueFullException(String message) {
		super(message);
	}

}
