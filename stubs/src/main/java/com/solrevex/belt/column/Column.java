/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.column;

/**
 * A column of a belt table.
 */
public abstract class Column {

	/** The column types. */
	public enum TypeId {
		REAL("Real"), INTEGER_53_BIT("Integer"), NOMINAL("Nominal"), TEXT("Text"), DATE_TIME("Date-Time"),
		TIME("Time"), TEXT_LIST("Text-List"), TEXT_SET("Text-Set"), REAL_ARRAY("Real-Array");

		private final String name;

		TypeId(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** How a column's values are read. */
	public enum Category {
		CATEGORICAL, NUMERIC, OBJECT
	}

	private final ColumnType<?> type;
	private final Object[] values;
	private final Dictionary dictionary;

	/**
	 * @param values
	 * 		one per row, {@code null} for missing: Double for numeric columns, the 1-based category index for
	 * 		categorical ones, else the object
	 * @param dictionary
	 * 		the categories of a categorical column, else {@code null}
	 */
	protected Column(ColumnType<?> type, Object[] values, Dictionary dictionary) {
		this.type = type;
		this.values = values;
		this.dictionary = dictionary;
	}

	public ColumnType<?> type() {
		return type;
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public int size() {
		return values.length;
	}

	/**
	 * @return the stored value of the row (0-based), see {@link #Column(ColumnType, Object[], Dictionary)}
	 */
	public Object value(int row) {
		return values[row];
	}
}
