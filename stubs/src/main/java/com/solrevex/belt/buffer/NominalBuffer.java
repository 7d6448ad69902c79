/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.CategoricalColumn;
import com.solrevex.belt.column.Column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A buffer of texts for a nominal column, {@code null} being missing. The dictionary holds the texts in the order
 * they were first set.
 */
public final class NominalBuffer {

	private final int[] categoryIndices;
	private final List<String> dictionaryValues = new ArrayList<>();
	private final Map<String, Integer> indexOfValue = new HashMap<>();

	NominalBuffer(int length) {
		categoryIndices = new int[length];
		dictionaryValues.add(null);
	}

	public void set(int index, String value) {
		if (value == null) {
			categoryIndices[index] = 0;
			return;
		}
		categoryIndices[index] = indexOfValue.computeIfAbsent(value, newValue -> {
			dictionaryValues.add(newValue);
			return dictionaryValues.size() - 1;
		});
	}

	public Column toColumn() {
		return new CategoricalColumn(categoryIndices.clone(), dictionaryValues);
	}
}
