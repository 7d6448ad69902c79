/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

/**
 * A column of objects (text, time, text list, text set, real array), {@code null} being missing.
 *
 * @param <T> the class of the values
 */
public final class ObjectColumn<T> extends Column {

	private final Object[] data;

	public ObjectColumn(ColumnType<T> type, Object[] data) {
		super(type, data.length);
		this.data = data;
	}

	@Override
	public void fill(Object[] array, int rowIndex) {
		System.arraycopy(data, rowIndex, array, 0, fillLength(array.length, rowIndex));
	}
}
