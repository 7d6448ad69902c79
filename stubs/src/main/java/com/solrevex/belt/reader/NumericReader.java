/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads the numeric values of a column row by row.
 */
public final class NumericReader extends PositionedReader {

	private final double[] value = new double[1];

	NumericReader(Column column) {
		super(column);
	}

	/**
	 * @return the value of the next row
	 */
	public double read() {
		column.fill(value, ++position);
		return value[0];
	}
}
