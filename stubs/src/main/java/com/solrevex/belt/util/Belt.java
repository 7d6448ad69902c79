/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.util;

import com.solrevex.belt.execution.Context;

/**
 * Entry point of the table library.
 */
public final class Belt {

	private static final Context DEFAULT_CONTEXT = new Context() {
	};

	private Belt() {
	}

	public static Context defaultContext() {
		return DEFAULT_CONTEXT;
	}
}
