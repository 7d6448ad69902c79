/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;

import java.util.List;

/**
 * A belt table: labeled columns of one height.
 */
public final class Table {

	private final List<String> labels;
	private final List<Column> columns;
	private final int height;

	Table(List<String> labels, List<Column> columns, int height) {
		this.labels = List.copyOf(labels);
		this.columns = List.copyOf(columns);
		this.height = height;
	}

	public int width() {
		return columns.size();
	}

	public int height() {
		return height;
	}

	public Column column(int index) {
		return columns.get(index);
	}

	/**
	 * @return the column with the label, {@code null} if there is none
	 */
	public Column column(String label) {
		int index = labels.indexOf(label);
		return index < 0 ? null : columns.get(index);
	}

	public String label(int index) {
		return labels.get(index);
	}

	public List<String> labels() {
		return labels;
	}

	public ColumnSelector select() {
		return new ColumnSelector();
	}

	/** A selection of this table's columns: all of them. */
	public final class ColumnSelector {

		public List<Column> columns() {
			return columns;
		}
	}
}
