/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.adaption.belt;

import com.solrevex.belt.execution.Context;
import com.solrevex.belt.util.Belt;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;

/**
 * Adapts the studio's concurrency context to a belt context.
 */
public final class ContextAdapter {

	private ContextAdapter() {
	}

	/**
	 * @return a belt context; both run their work sequentially in the calling thread here
	 */
	public static Context adapt(SequentialConcurrencyContext concurrencyContext) {
		return Belt.defaultContext();
	}
}
