/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.execution.Context;
import com.solrevex.belt.util.ColumnMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a table of a fixed height column by column.
 */
public final class TableBuilder {

	private final int height;
	private final List<String> labels = new ArrayList<>();
	private final List<Column> columns = new ArrayList<>();
	private final Map<String, List<ColumnMetaData>> metaData = new HashMap<>();

	TableBuilder(int height) {
		this.height = height;
	}

	/**
	 * @throws IllegalArgumentException if the column's size is not the table's height
	 */
	public TableBuilder add(String label, Column column) {
		if (column.size() != height) {
			throw new IllegalArgumentException("Column " + label + " has " + column.size() + " rows, not " + height);
		}
		labels.add(label);
		columns.add(column);
		return this;
	}

	public TableBuilder addMetaData(String label, ColumnMetaData data) {
		metaData.computeIfAbsent(label, newLabel -> new ArrayList<>()).add(data);
		return this;
	}

	public Table build(Context context) {
		return new Table(labels, columns, new HashMap<>(metaData), height);
	}
}
