/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

/**
 * Reads the values of a column as objects: a categorical column as its categories. Missing values read as null.
 */
public final class ObjectReader<T> extends RowCursor {

	private final Class<T> type;

	ObjectReader(Column column, Class<T> type) {
		super(column);
		this.type = type;
	}

	public T read() {
		Object value = next();
		if (column.type().category() == Column.Category.CATEGORICAL) {
			return type.cast(column.getDictionary().get(value == null ? 0 : (Integer) value));
		}
		return type.cast(value);
	}
}
