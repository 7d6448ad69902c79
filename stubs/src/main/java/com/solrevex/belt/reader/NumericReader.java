/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads the numeric values of a column row by row.
 */
public final class NumericReader {

	private final Column column;
	private final double[] value = new double[1];
	private int position = -1;

	NumericReader(Column column) {
		this.column = column;
	}

	/**
	 * @return the value of the next row
	 */
	public double read() {
		column.fill(value, ++position);
		return value[0];
	}

	public boolean hasRemaining() {
		return position + 1 < column.size();
	}

	/**
	 * Sets the position so that the next read gives the row after it ({@code -1}: the first row).
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
