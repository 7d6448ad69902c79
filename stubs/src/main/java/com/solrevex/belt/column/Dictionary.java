/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.column;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a categorical column, numbered from 1; 0 stands for a missing value.
 */
public final class Dictionary {

	private final List<String> categories;

	/**
	 * @param categories
	 * 		the categories in the order of their indices 1, 2, ...
	 */
	public Dictionary(List<String> categories) {
		this.categories = new ArrayList<>(categories);
	}

	public int size() {
		return categories.size();
	}

	/**
	 * @return the category with the given index, {@code null} for 0
	 */
	public String get(int index) {
		return index == 0 ? null : categories.get(index - 1);
	}
}
