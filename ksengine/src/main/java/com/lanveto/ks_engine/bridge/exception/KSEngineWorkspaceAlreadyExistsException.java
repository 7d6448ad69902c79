/*
 * Workspace-specific exception type for an already existing workspace; the workspace name is kept
 * by the base class.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Workspace already exists exception
 * 
 * 
 */
public class KSEngineWorkspaceAlreadyExistsException extends KSEngineWorkspaceSpecificException {

	public KSEngineWorkspaceAlreadyExistsException(String message, String workspace) {
		super(message, workspace);
	}

}
