/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.connection;

import java.util.Map;

/**
 * A connection to a service: its type and its values, named {@code <group>.<parameter>}.
 */
public class ConnectionInformation {

	private final String type;
	private final Map<String, String> values;

	public ConnectionInformation(String type, Map<String, String> values) {
		this.type = type;
		this.values = values;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getValues() {
		return values;
	}
}
