/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;

import java.util.List;

/**
 * Creates table writers.
 */
public final class Writers {

	private Writers() {
	}

	/**
	 * @param expectedRows
	 * 		the expected row count (a hint)
	 * @param initialize
	 * 		whether unset cells must be missing; here they always are
	 */
	public static MixedRowWriter mixedRowWriter(List<String> labels, List<Column.TypeId> types, int expectedRows,
			boolean initialize) {
		if (labels.size() != types.size()) {
			throw new IllegalArgumentException("One type per label is needed");
		}
		return new MixedRowWriter(labels, types, expectedRows);
	}
}
