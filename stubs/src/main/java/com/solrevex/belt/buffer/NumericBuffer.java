/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.NumericColumn;

import java.util.Arrays;

/**
 * A buffer of doubles for a real or integer column, {@link Double#NaN} being missing.
 */
public final class NumericBuffer {

	private final ColumnType<Void> type;
	private final double[] data;

	NumericBuffer(ColumnType<Void> type, int length, boolean initialize) {
		this.type = type;
		this.data = new double[length];
		if (initialize) {
			Arrays.fill(data, Double.NaN);
		}
	}

	/**
	 * Sets the value at the index; an integer buffer rounds finite values.
	 */
	public void set(int index, double value) {
		data[index] = type == ColumnType.INTEGER_53_BIT && Double.isFinite(value) ? Math.round(value) : value;
	}

	public Column toColumn() {
		return new NumericColumn(type, data.clone());
	}
}
