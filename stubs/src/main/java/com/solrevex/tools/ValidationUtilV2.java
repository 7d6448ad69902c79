/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.util.List;

/**
 * The studio's argument checks: each returns its argument or throws an {@link IllegalArgumentException} that names it.
 */
public final class ValidationUtilV2 {

	private ValidationUtilV2() {
	}

	public static <T> T requireNonNull(T value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null");
		}
		return value;
	}

	public static String requireNonEmptyString(String value, String name) {
		if (requireNonNull(value, name).isEmpty()) {
			throw new IllegalArgumentException(name + " must not be empty");
		}
		return value;
	}

	public static <T> List<T> requireNonEmptyList(List<T> value, String name) {
		if (requireNonNull(value, name).isEmpty()) {
			throw new IllegalArgumentException(name + " must not be empty");
		}
		return value;
	}
}
