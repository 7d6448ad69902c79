/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

/**
 * Creates table builders.
 */
public final class Builders {

	private Builders() {
	}

	public static TableBuilder newTableBuilder(int rows) {
		return new TableBuilder(rows);
	}
}
