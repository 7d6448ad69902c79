/*
 * Abstract base for workspace exceptions about one model, adding a model name to the inherited
 * workspace name.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Exception getting the model in the workspace
 * 
 * 
 */
public abstract class KSEngineWorkspaceModelSpecificException extends KSEngineWorkspaceSpecificException {

	/**
	 * Stored exactly as given with no null check, and not added to the exception message.
	 */
	private final String model;
	
	public KSEngineWorkspaceModelSpecificException(String message, String workspace, String model) {
		super(message, workspace);
		this.model = model;
	}

	public String getModel() {
		return model;
	}

}
