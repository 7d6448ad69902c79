/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column.type;

import java.util.Arrays;
import java.util.PrimitiveIterator;

/**
 * An immutable array of doubles, the value of a real-array column.
 */
public final class RealArray {

	private final double[] values;

	public RealArray(double[] values) {
		this.values = values.clone();
	}

	public PrimitiveIterator.OfDouble iterator() {
		return Arrays.stream(values).iterator();
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
