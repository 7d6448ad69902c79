/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.column.type;

import java.util.Arrays;

/**
 * An array of reals, a cell value of a Real-Array column.
 */
public final class RealArray {

	private final double[] values;

	public RealArray(double[] values) {
		this.values = values.clone();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RealArray && Arrays.equals(values, ((RealArray) other).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
