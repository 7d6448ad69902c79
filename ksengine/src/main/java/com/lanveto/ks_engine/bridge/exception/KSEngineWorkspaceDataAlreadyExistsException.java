/*
 * Data-specific exception type for data that already exists, carrying both the workspace name and
 * the data name for callers.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace data already exists exception
 * 
 * 
 */
public class KSEngineWorkspaceDataAlreadyExistsException extends KSEngineWorkspaceDataSpecificException {

	public KSEngineWorkspaceDataAlreadyExistsException(String message, String workspace, String data) {
		super(message, workspace, data);
	}

}
