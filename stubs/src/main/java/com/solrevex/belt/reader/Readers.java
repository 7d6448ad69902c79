/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Creates readers for columns.
 */
public final class Readers {

	private Readers() {
	}

	public static NumericReader numericReader(Column column) {
		return new NumericReader(column);
	}

	/**
	 * @throws IllegalArgumentException
	 * 		if the column's values are not of the given class
	 */
	public static <T> ObjectReader<T> objectReader(Column column, Class<T> type) {
		if (column.type().category() == Column.Category.NUMERIC) {
			throw new IllegalArgumentException("A numeric column has no object values");
		}
		return new ObjectReader<>(column, type);
	}

	/**
	 * @throws IllegalArgumentException
	 * 		if the column is not categorical
	 */
	public static CategoricalReader categoricalReader(Column column) {
		if (column.type().category() != Column.Category.CATEGORICAL) {
			throw new IllegalArgumentException("Not a categorical column: " + column.type());
		}
		return new CategoricalReader(column);
	}
}
