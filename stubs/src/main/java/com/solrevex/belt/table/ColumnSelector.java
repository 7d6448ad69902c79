/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;

import java.util.List;

/**
 * Selects columns of a table; here it selects all of them.
 */
public final class ColumnSelector {

	private final List<Column> columns;

	ColumnSelector(List<Column> columns) {
		this.columns = columns;
	}

	public List<Column> columns() {
		return columns;
	}
}
