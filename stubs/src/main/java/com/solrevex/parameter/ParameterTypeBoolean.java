/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.parameter;

/**
 * A parameter whose value is true or false.
 */
public class ParameterTypeBoolean extends ParameterType {

	private final boolean defaultValue;

	public ParameterTypeBoolean(String key, String description, boolean defaultValue) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	public String getDefaultValueAsString() {
		return String.valueOf(defaultValue);
	}
}
