/*
 * Plain stand-in for the SolreVex studio's belt (its table library), which can't be had here: what its readers share.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * A reader of a column row by row, at the position of the row read last.
 */
abstract class PositionedReader {

	final Column column;
	int position = -1;

	PositionedReader(Column column) {
		this.column = column;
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
