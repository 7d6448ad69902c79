package com.lanveto.ks_engine.bridge.exception;

/**
 * Not yet supported exception for some unsupported operations between extension and engine versions
 * 
 * 
 */
public class KSEngineWorkspaceNotYetSupportedException extends KSEngineWorkspaceException {

	/**
	 * Not workspace-specific: only a message, with no workspace name or cause.
	 */
	public KSEngineWorkspaceNotYetSupportedException(String message) {
		super(message);
	}

}
