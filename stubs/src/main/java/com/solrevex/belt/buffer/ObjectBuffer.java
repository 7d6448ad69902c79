/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.ObjectColumn;

/**
 * A buffer of objects for a text, text-list, text-set or real-array column, {@code null} being missing.
 *
 * @param <T> the class of the values
 */
public final class ObjectBuffer<T> {

	private final ColumnType<T> type;
	private final Object[] data;

	ObjectBuffer(ColumnType<T> type, int length) {
		this.type = type;
		this.data = new Object[length];
	}

	public void set(int index, T value) {
		data[index] = value;
	}

	public Column toColumn() {
		return new ObjectColumn<>(type, data.clone());
	}
}
