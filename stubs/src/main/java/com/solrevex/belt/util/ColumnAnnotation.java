/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.util;

/**
 * A free text annotation of a column.
 */
public final class ColumnAnnotation implements ColumnMetaData {

	private final String value;

	public ColumnAnnotation(String value) {
		this.value = value;
	}

	/**
	 * @return the annotation, as given to the constructor
	 */
	@Override
	public String toString() {
		return value;
	}
}
