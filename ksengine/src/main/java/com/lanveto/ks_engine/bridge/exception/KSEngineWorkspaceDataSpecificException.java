/*
 * Abstract base for workspace exceptions about one piece of data, adding a data name to the
 * inherited workspace name.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Exception getting the workspace data as context
 * 
 * 
 */
public abstract class KSEngineWorkspaceDataSpecificException extends KSEngineWorkspaceSpecificException {

	/**
	 * Kept exactly as passed in with no check, so it may be null, and it is not added to the
	 * message.
	 */
	private final String data;

	public KSEngineWorkspaceDataSpecificException(String message, String workspace, String data) {
		super(message, workspace);
		this.data = data;
	}

	public String getData() {
		return data;
	}

}
