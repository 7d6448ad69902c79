/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

import java.util.List;

/**
 * A nominal column: category indices into its dictionary, 0 being missing.
 */
public final class CategoricalColumn extends Column {

	private final int[] categoryIndices;
	private final Dictionary dictionary;

	/**
	 * @param categoryIndices the index of each value in the dictionary, 0 for missing
	 * @param dictionaryValues the categories, index 0 being {@code null}
	 */
	public CategoricalColumn(int[] categoryIndices, List<String> dictionaryValues) {
		super(ColumnType.NOMINAL, categoryIndices.length);
		this.categoryIndices = categoryIndices;
		this.dictionary = new Dictionary(dictionaryValues);
	}

	@Override
	public Dictionary getDictionary() {
		return dictionary;
	}

	@Override
	public void fill(double[] array, int rowIndex) {
		for (int i = 0; i < fillLength(array.length, rowIndex); i++) {
			int index = categoryIndices[rowIndex + i];
			array[i] = index == 0 ? Double.NaN : index;
		}
	}

	@Override
	public void fill(int[] array, int rowIndex) {
		System.arraycopy(categoryIndices, rowIndex, array, 0, fillLength(array.length, rowIndex));
	}

	@Override
	public void fill(Object[] array, int rowIndex) {
		for (int i = 0; i < fillLength(array.length, rowIndex); i++) {
			array[i] = dictionary.get(categoryIndices[rowIndex + i]);
		}
	}
}
