/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.type.RealArray;
import com.solrevex.belt.column.type.TextList;
import com.solrevex.belt.column.type.TextSet;

/**
 * Creates the buffers that columns are built from.
 */
public final class Buffers {

	private Buffers() {
	}

	/**
	 * @return a buffer for a real column, all values missing
	 */
	public static NumericBuffer realBuffer(int length) {
		return realBuffer(length, true);
	}

	/**
	 * @param initialize whether all values start missing; otherwise they start at 0 and the caller sets each
	 */
	public static NumericBuffer realBuffer(int length, boolean initialize) {
		return new NumericBuffer(ColumnType.REAL, length, initialize);
	}

	/**
	 * @return a buffer for an integer column; the values set are rounded
	 */
	public static NumericBuffer integer53BitBuffer(int length, boolean initialize) {
		return new NumericBuffer(ColumnType.INTEGER_53_BIT, length, initialize);
	}

	/**
	 * @param categories the number of categories the caller expects; the buffer takes any number
	 */
	public static NominalBuffer nominalBuffer(int length, int categories) {
		return new NominalBuffer(length);
	}

	public static ObjectBuffer<String> textBuffer(int length) {
		return new ObjectBuffer<>(ColumnType.TEXT, length);
	}

	public static ObjectBuffer<TextList> textlistBuffer(int length) {
		return new ObjectBuffer<>(ColumnType.TEXTLIST, length);
	}

	public static ObjectBuffer<TextSet> textsetBuffer(int length) {
		return new ObjectBuffer<>(ColumnType.TEXTSET, length);
	}

	public static ObjectBuffer<RealArray> realarrayBuffer(int length) {
		return new ObjectBuffer<>(ColumnType.REALARRAY, length);
	}

	/**
	 * @param subSecondPrecision whether the instants keep their nanoseconds
	 */
	public static DateTimeBuffer dateTimeBuffer(int length, boolean subSecondPrecision) {
		return new DateTimeBuffer(length, subSecondPrecision);
	}

	/**
	 * @param initialize kept for the studio's signature: all values start missing either way
	 */
	public static TimeBuffer timeBuffer(int length, boolean initialize) {
		return new TimeBuffer(length);
	}
}
