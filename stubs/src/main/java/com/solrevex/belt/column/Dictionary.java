/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a categorical column. Index 0 stands for a missing value; the categories are at 1 to
 * {@link #size()}.
 */
public final class Dictionary {

	private final List<String> values;

	/**
	 * @param values the categories, index 0 being {@code null}
	 */
	Dictionary(List<String> values) {
		this.values = new ArrayList<>(values);
	}

	/**
	 * @return the number of categories
	 */
	public int size() {
		return values.size() - 1;
	}

	/**
	 * @return the category at the index, {@code null} for index 0
	 */
	public String get(int index) {
		return values.get(index);
	}
}
