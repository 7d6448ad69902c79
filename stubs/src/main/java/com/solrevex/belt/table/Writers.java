/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;

import java.util.List;

/**
 * Creates row writers.
 */
public final class Writers {

	private Writers() {
	}

	/**
	 * @param labels the column labels
	 * @param types the column types, one per label
	 * @param expectedRows the number of rows the caller expects to write
	 * @param initialize whether numeric values not set are missing; otherwise they are 0
	 */
	public static MixedRowWriter mixedRowWriter(List<String> labels, List<Column.TypeId> types, int expectedRows,
			boolean initialize) {
		return new MixedRowWriter(labels, types, expectedRows, initialize);
	}
}
