/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Creates the readers that read a column row by row.
 */
public final class Readers {

	private Readers() {
	}

	/**
	 * @return a reader of the numeric values; a nominal column reads as its category indices, NaN when missing
	 */
	public static NumericReader numericReader(Column column) {
		return new NumericReader(column);
	}

	/**
	 * @return a reader of the values of a nominal or object column as the given class
	 */
	public static <T> ObjectReader<T> objectReader(Column column, Class<T> type) {
		return new ObjectReader<>(column, type);
	}

	/**
	 * @return a reader of the category indices of a nominal column, 0 when missing
	 */
	public static CategoricalReader categoricalReader(Column column) {
		return new CategoricalReader(column);
	}
}
