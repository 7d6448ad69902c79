/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

/**
 * One row of an example set.
 */
public class Example {

	private final ExampleTable table;
	private final int row;

	public Example(ExampleTable table, int row) {
		this.table = table;
		this.row = row;
	}

	public double getValue(Attribute attribute) {
		return table.getValue(row, attribute);
	}

	public void setValue(Attribute attribute, double value) {
		table.setValue(row, attribute, value);
	}
}
