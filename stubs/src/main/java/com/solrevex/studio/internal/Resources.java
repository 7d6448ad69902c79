/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.studio.internal;

import com.solrevex.operator.Operator;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;

/**
 * The studio's shared resources.
 */
public final class Resources {

	private Resources() {
	}

	/**
	 * @param operator the operator asking, may be {@code null}
	 * @return the context the operator's work runs in: here always a sequential one
	 */
	public static SequentialConcurrencyContext getConcurrencyContext(Operator operator) {
		return new SequentialConcurrencyContext();
	}
}
