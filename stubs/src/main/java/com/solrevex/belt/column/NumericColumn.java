/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

/**
 * A column of doubles, {@link Double#NaN} being missing.
 */
public final class NumericColumn extends Column {

	private final double[] data;

	public NumericColumn(ColumnType<Void> type, double[] data) {
		super(type, data.length);
		this.data = data;
	}

	@Override
	public void fill(double[] array, int rowIndex) {
		System.arraycopy(data, rowIndex, array, 0, fillLength(array.length, rowIndex));
	}
}
