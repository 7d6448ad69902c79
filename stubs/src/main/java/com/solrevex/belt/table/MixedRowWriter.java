/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.Dictionary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a table row by row. Numeric columns take doubles (NaN is missing), the others objects (null is missing):
 * NOMINAL and TEXT a String, DATE_TIME an Instant, TIME a LocalTime, TEXT_LIST a TextList, TEXT_SET a TextSet,
 * REAL_ARRAY a RealArray.
 */
public final class MixedRowWriter {

	private final List<String> labels;
	private final List<Column.TypeId> types;
	private final List<Object[]> rows;
	private Object[] row;

	MixedRowWriter(List<String> labels, List<Column.TypeId> types, int expectedRows) {
		this.labels = new ArrayList<>(labels);
		this.types = new ArrayList<>(types);
		this.rows = new ArrayList<>(Math.max(expectedRows, 0));
	}

	/** Starts the next row. */
	public void move() {
		row = new Object[types.size()];
		rows.add(row);
	}

	public void set(int column, double value) {
		if (types.get(column) == Column.TypeId.INTEGER_53_BIT && Double.isFinite(value)) {
			value = Math.round(value);
		}
		row[column] = Double.isNaN(value) ? null : value;
	}

	public void set(int column, Object value) {
		row[column] = value;
	}

	public Table create() {
		List<Column> columns = new ArrayList<>();
		for (int c = 0; c < types.size(); c++) {
			Object[] values = new Object[rows.size()];
			for (int r = 0; r < values.length; r++) {
				values[r] = rows.get(r)[c];
			}
			Dictionary dictionary = null;
			if (types.get(c) == Column.TypeId.NOMINAL) {
				Map<Object, Integer> indices = new LinkedHashMap<>();
				for (int r = 0; r < values.length; r++) {
					values[r] = values[r] == null ? null : indices.computeIfAbsent(values[r], v -> indices.size() + 1);
				}
				List<String> categories = new ArrayList<>();
				indices.keySet().forEach(category -> categories.add((String) category));
				dictionary = new Dictionary(categories);
			}
			columns.add(new Column(typeOf(types.get(c)), values, dictionary) {
			});
		}
		return new Table(labels, columns, rows.size());
	}

	private static ColumnType<?> typeOf(Column.TypeId id) {
		switch (id) {
			case REAL:
				return ColumnType.REAL;
			case INTEGER_53_BIT:
				return ColumnType.INTEGER_53_BIT;
			case NOMINAL:
				return ColumnType.NOMINAL;
			case TEXT:
				return ColumnType.TEXT;
			case DATE_TIME:
				return ColumnType.DATETIME;
			case TIME:
				return ColumnType.TIME;
			case TEXT_LIST:
				return ColumnType.TEXTLIST;
			case TEXT_SET:
				return ColumnType.TEXTSET;
			default:
				return ColumnType.REALARRAY;
		}
	}
}
