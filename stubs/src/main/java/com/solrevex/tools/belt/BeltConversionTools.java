/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools.belt;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.operator.IOObject;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;

/**
 * Converts between the studio's example sets and belt tables.
 */
public final class BeltConversionTools {

	private BeltConversionTools() {
	}

	/**
	 * @return the object as a table, {@code null} if it is none
	 */
	public static IOTable asIOTableOrNull(IOObject object, SequentialConcurrencyContext context) {
		return object instanceof IOTable ? (IOTable) object : null;
	}
}
