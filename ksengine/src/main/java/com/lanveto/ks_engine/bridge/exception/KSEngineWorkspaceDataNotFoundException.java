/*
 * Data-specific exception type for data that was not found, carrying the workspace name and the
 * data name as context.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace data not found exception
 * 
 * 
 */
public class KSEngineWorkspaceDataNotFoundException extends KSEngineWorkspaceDataSpecificException {

	public KSEngineWorkspaceDataNotFoundException(String message, String workspace, String data) {
		super(message, workspace, data);
	}

}
