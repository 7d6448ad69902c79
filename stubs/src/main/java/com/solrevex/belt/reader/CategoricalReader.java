/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads the category indices of a categorical column; 0 is a missing value.
 */
public final class CategoricalReader extends RowCursor {

	CategoricalReader(Column column) {
		super(column);
	}

	public int read() {
		Object value = next();
		return value == null ? 0 : (Integer) value;
	}
}
