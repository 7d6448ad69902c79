/*
 * Workspace exception for a rejected name, holding that name and optionally the character that
 * caused the rejection.
 */
package com.lanveto.ks_engine.bridge.exception;

/**
 * Invalid workspace or workspace data name
 * 
 * 
 */
public class KSEngineWorkspaceInvalidNameException extends KSEngineWorkspaceException {

	private final String name;
	private final String forbiddenCharacter;

	public KSEngineWorkspaceInvalidNameException(String message, String name) {
		// The two-argument form leaves forbiddenCharacter null, so getForbiddenCharacter must be
		// null-checked before use.
		this(message, name, null);
	}

	public KSEngineWorkspaceInvalidNameException(String message, String name, String forbiddenCharacter) {
		// Only the message goes to the superclass; name and forbiddenCharacter are not added to
		// getMessage().
		super(message);
		this.name = name;
		this.forbiddenCharacter = forbiddenCharacter;
	}

	public String getForbiddenCharacter() {
		return forbiddenCharacter;
	}

	public String getName() {
		return name;
	}
}
