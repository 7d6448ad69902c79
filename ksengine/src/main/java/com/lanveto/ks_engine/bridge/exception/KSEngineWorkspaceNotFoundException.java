/*
 * Workspace-specific exception type for a workspace that was not found, keeping its name for
 * callers.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace not found exception
 * 
 * 
 */
public class KSEngineWorkspaceNotFoundException extends KSEngineWorkspaceSpecificException {

	public KSEngineWorkspaceNotFoundException(String message, String workspace) {
		super(message, workspace);
	}

}
