/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

import java.time.Instant;

/**
 * A column of instants, {@code null} being missing, held with or without sub-second precision.
 */
public final class DateTimeColumn extends Column {

	private final Instant[] data;
	private final boolean subSecondPrecision;

	/**
	 * @param data the instants, already cut to whole seconds unless the column has sub-second precision
	 */
	public DateTimeColumn(Instant[] data, boolean subSecondPrecision) {
		super(ColumnType.DATETIME, data.length);
		this.data = data;
		this.subSecondPrecision = subSecondPrecision;
	}

	public boolean hasSubSecondPrecision() {
		return subSecondPrecision;
	}

	@Override
	public void fill(Object[] array, int rowIndex) {
		System.arraycopy(data, rowIndex, array, 0, fillLength(array.length, rowIndex));
	}
}
