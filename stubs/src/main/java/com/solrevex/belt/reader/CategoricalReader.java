/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads the category indices of a column row by row.
 */
public final class CategoricalReader extends PositionedReader {

	private final int[] value = new int[1];

	CategoricalReader(Column column) {
		super(column);
	}

	/**
	 * @return the value of the next row
	 */
	public int read() {
		column.fill(value, ++position);
		return value[0];
	}
}
