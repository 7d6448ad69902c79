/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * The row position that the readers share: the next read is row {@code position + 1}.
 */
abstract class RowCursor {

	final Column column;
	private int position = -1;

	RowCursor(Column column) {
		this.column = column;
	}

	public boolean hasRemaining() {
		return position < column.size() - 1;
	}

	/**
	 * @param position
	 * 		the row before the next one to read, -1 to start again
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/** @return the stored value of the next row */
	Object next() {
		return column.value(++position);
	}
}
