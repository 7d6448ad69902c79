/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.connection.valueprovider.handler;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.operator.Operator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves the values of connections. Here no value comes from a value provider (a vault, the process's macros), so
 * the values are those the connection holds.
 */
public final class ValueProviderHandlerRegistry {

	private static final ValueProviderHandlerRegistry INSTANCE = new ValueProviderHandlerRegistry();

	private ValueProviderHandlerRegistry() {
	}

	public static ValueProviderHandlerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the values of the connection, named {@code <group>.<parameter>}
	 */
	public Map<String, String> injectValues(ConnectionInformation connection, Operator operator, boolean onlyRequired) {
		return new LinkedHashMap<>(connection.getValues());
	}
}
