/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads a column as numbers: a categorical column as its category indices. Missing values read as NaN.
 */
public final class NumericReader extends RowCursor {

	NumericReader(Column column) {
		super(column);
	}

	public double read() {
		Object value = next();
		if (value == null) {
			return Double.NaN;
		}
		return ((Number) value).doubleValue();
	}
}
