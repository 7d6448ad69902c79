/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.util;

/**
 * A reference from a column to another column, by its label.
 */
public final class ColumnReference implements ColumnMetaData {

	private final String value;

	public ColumnReference(String value) {
		this.value = value;
	}

	/**
	 * @return the referenced column's label, as given to the constructor
	 */
	@Override
	public String toString() {
		return value;
	}
}
