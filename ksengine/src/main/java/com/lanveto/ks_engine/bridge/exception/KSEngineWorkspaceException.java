package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace exception for any workspace related issue
 * 
 * 
 */
public class KSEngineWorkspaceException extends KSEngineException {

	/**
	 * Catching this covers not-found, already-exists and invalid-name workspace errors.
	 */
	public KSEngineWorkspaceException(String message) {
		super(message);
	}

	public KSEngineWorkspaceException(String message, Throwable cause) {
		super(message, cause);
	}

}
