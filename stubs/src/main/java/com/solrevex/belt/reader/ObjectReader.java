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
public final class ObjectReader<T> {

	private final Column column;
	private final Class<T> type;
	private final Object[] value = new Object[1];
	private int position = -1;

	ObjectReader(Column column, Class<T> type) {
		this.column = column;
		this.type = type;
	}

	/**
	 * @return the value of the next row, {@code null} when missing
	 */
	public T read() {
		column.fill(value, ++position);
		return type.cast(value[0]);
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
