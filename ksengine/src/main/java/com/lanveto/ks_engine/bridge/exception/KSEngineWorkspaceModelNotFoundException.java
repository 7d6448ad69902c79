/*
 * Model-specific exception type for a model that was not found, carrying the workspace name and
 * the model name.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace model not found exception
 * 
 * 
 */
public class KSEngineWorkspaceModelNotFoundException extends KSEngineWorkspaceModelSpecificException {

	public KSEngineWorkspaceModelNotFoundException(String message, String workspace, String model) {
		super(message, workspace, model);
	}
}
