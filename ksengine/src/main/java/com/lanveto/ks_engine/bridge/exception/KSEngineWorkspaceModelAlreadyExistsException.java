/*
 * Model-specific exception type for a model that already exists, carrying the workspace name and
 * the model name.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace model already exists exception
 * 
 * 
 */
public class KSEngineWorkspaceModelAlreadyExistsException extends KSEngineWorkspaceModelSpecificException {

	public KSEngineWorkspaceModelAlreadyExistsException(String message, String workspace, String model) {
		super(message, workspace, model);
	}

}
