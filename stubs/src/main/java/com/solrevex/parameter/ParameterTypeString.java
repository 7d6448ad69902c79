/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.parameter;

/**
 * A parameter whose value is a text.
 */
public class ParameterTypeString extends ParameterType {

	private final String defaultValue;

	public ParameterTypeString(String key, String description, String defaultValue) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	public String getDefaultValueAsString() {
		return defaultValue;
	}
}
