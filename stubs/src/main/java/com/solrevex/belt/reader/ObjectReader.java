/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads the values of a nominal or object column row by row.
 *
 * @param <T> the class the values are read as
 */
public final class ObjectReader<T> extends PositionedReader {

	private final Class<T> type;
	private final Object[] value = new Object[1];

	ObjectReader(Column column, Class<T> type) {
		super(column);
		this.type = type;
	}

	/**
	 * @return the value of the next row, {@code null} when missing
	 */
	public T read() {
		column.fill(value, ++position);
		return type.cast(value[0]);
	}
}
