/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

/**
 * An immutable column of a table. The values are read through the fill methods (by the readers) or as a whole.
 */
public abstract class Column {

	/**
	 * The identifier of a column type; {@link #toString()} gives its readable name.
	 */
	public enum TypeId {
		REAL("Real"), INTEGER_53_BIT("Integer"), NOMINAL("Nominal"), TEXT("Text"), DATE_TIME("Date-Time"),
		TIME("Time"), TEXT_LIST("Text-List"), TEXT_SET("Text-Set"), REAL_ARRAY("Real-Array");

		private final String readableName;

		TypeId(String readableName) {
			this.readableName = readableName;
		}

		@Override
		public String toString() {
			return readableName;
		}
	}

	/**
	 * How the values of a column are held: as numbers, as category indices into a dictionary, or as objects.
	 */
	public enum Category {
		CATEGORICAL, NUMERIC, OBJECT
	}

	private final ColumnType<?> type;
	private final int size;

	protected Column(ColumnType<?> type, int size) {
		this.type = type;
		this.size = size;
	}

	public ColumnType<?> type() {
		return type;
	}

	public int size() {
		return size;
	}

	/**
	 * @return the dictionary of a categorical column
	 * @throws UnsupportedOperationException if the column is not categorical
	 */
	public Dictionary getDictionary() {
		throw new UnsupportedOperationException("Column of type " + type.id() + " has no dictionary");
	}

	/**
	 * Fills the array with the numeric values starting at the row index, as many as fit or remain. A categorical
	 * column gives its category indices, {@link Double#NaN} for a missing value.
	 */
	public void fill(double[] array, int rowIndex) {
		throw new UnsupportedOperationException("Column of type " + type.id() + " is not numeric-readable");
	}

	/**
	 * Fills the array with the category indices starting at the row index (0 = missing).
	 */
	public void fill(int[] array, int rowIndex) {
		throw new UnsupportedOperationException("Column of type " + type.id() + " is not categorical");
	}

	/**
	 * Fills the array with the object values starting at the row index ({@code null} = missing).
	 */
	public void fill(Object[] array, int rowIndex) {
		throw new UnsupportedOperationException("Column of type " + type.id() + " is not object-readable");
	}

	/**
	 * @return how many values a fill of the array at the row index copies
	 */
	protected int fillLength(int arrayLength, int rowIndex) {
		return Math.max(0, Math.min(arrayLength, size - rowIndex));
	}
}
