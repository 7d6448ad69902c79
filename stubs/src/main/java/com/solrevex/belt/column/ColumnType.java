/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column;

import com.solrevex.belt.column.type.RealArray;
import com.solrevex.belt.column.type.TextList;
import com.solrevex.belt.column.type.TextSet;

import java.time.Instant;
import java.time.LocalTime;

/**
 * The type of a column: its identifier, category and the class of its values. There is one instance per type.
 *
 * @param <T> the class of the values of object-readable columns
 */
public final class ColumnType<T> {

	public static final ColumnType<Void> REAL = new ColumnType<>(Column.TypeId.REAL, Column.Category.NUMERIC);
	public static final ColumnType<Void> INTEGER_53_BIT =
			new ColumnType<>(Column.TypeId.INTEGER_53_BIT, Column.Category.NUMERIC);
	public static final ColumnType<String> NOMINAL =
			new ColumnType<>(Column.TypeId.NOMINAL, Column.Category.CATEGORICAL);
	public static final ColumnType<String> TEXT = new ColumnType<>(Column.TypeId.TEXT, Column.Category.OBJECT);
	public static final ColumnType<LocalTime> TIME = new ColumnType<>(Column.TypeId.TIME, Column.Category.OBJECT);
	public static final ColumnType<Instant> DATETIME =
			new ColumnType<>(Column.TypeId.DATE_TIME, Column.Category.OBJECT);
	public static final ColumnType<TextList> TEXTLIST =
			new ColumnType<>(Column.TypeId.TEXT_LIST, Column.Category.OBJECT);
	public static final ColumnType<TextSet> TEXTSET = new ColumnType<>(Column.TypeId.TEXT_SET, Column.Category.OBJECT);
	public static final ColumnType<RealArray> REALARRAY =
			new ColumnType<>(Column.TypeId.REAL_ARRAY, Column.Category.OBJECT);

	private final Column.TypeId id;
	private final Column.Category category;

	private ColumnType(Column.TypeId id, Column.Category category) {
		this.id = id;
		this.category = category;
	}

	public Column.TypeId id() {
		return id;
	}

	public Column.Category category() {
		return category;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
