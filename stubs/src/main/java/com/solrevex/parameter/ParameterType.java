/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.parameter;

/**
 * A parameter of an operator: its key, description and default value.
 */
public abstract class ParameterType {

	private final String key;

	protected ParameterType(String key, String description) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * @return the default value as the operator reads it, {@code null} if there is none
	 */
	public abstract String getDefaultValueAsString();
}
