/*
 * Abstract base for workspace exceptions tied to one workspace, exposing its name through
 * getWorkspace().
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Exception getting the workspace as context
 * 
 * 
 */
public abstract class KSEngineWorkspaceSpecificException extends KSEngineWorkspaceException {

	private final String workspace;

	public KSEngineWorkspaceSpecificException(String message, String workspace) {
		// The workspace name stays separate and is not added to getMessage(), so callers must read
		// it through getWorkspace().
		super(message);
		this.workspace = workspace;
	}

	public String getWorkspace() {
		return workspace;
	}

}
