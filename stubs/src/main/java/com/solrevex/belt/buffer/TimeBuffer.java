/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.ObjectColumn;

import java.time.LocalTime;

/**
 * A buffer of times of day for a time column, {@code null} being missing.
 */
public final class TimeBuffer {

	private final LocalTime[] data;

	TimeBuffer(int length) {
		data = new LocalTime[length];
	}

	public void set(int index, LocalTime value) {
		data[index] = value;
	}

	public Column toColumn() {
		return new ObjectColumn<>(ColumnType.TIME, data.clone());
	}
}
