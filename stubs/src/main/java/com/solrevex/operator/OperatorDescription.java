/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * Describes an operator registered with the studio; here only its key, which also names the operator.
 */
public class OperatorDescription {

	private final String key;

	public OperatorDescription(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
