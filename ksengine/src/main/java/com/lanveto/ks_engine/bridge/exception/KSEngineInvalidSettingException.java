package com.lanveto.ks_engine.bridge.exception;

/**
 * A setting for the connection to the KS engine is missing or invalid
 * 
 * 
 */
public class KSEngineInvalidSettingException extends KSEngineException {

	private final String key;

	/**
	 * Creates an exception with a message and the key of the affected setting
	 *
	 * @param message
	 * @param key
	 */
	public KSEngineInvalidSettingException(String message, String key) {
		super(message);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
