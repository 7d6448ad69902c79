/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data of example sets: rows of doubles, one column per attribute.
 */
public class ExampleTable {

	private final List<Attribute> attributes = new ArrayList<>();
	private final List<double[]> rows = new ArrayList<>();

	public ExampleTable(List<Attribute> attributes) {
		this.attributes.addAll(attributes);
	}

	public void addDataRow(double[] row) {
		rows.add(Arrays.copyOf(row, attributes.size()));
	}

	/**
	 * Adds a column, missing in every row.
	 */
	public void addAttribute(Attribute attribute) {
		attributes.add(attribute);
		for (int i = 0; i < rows.size(); i++) {
			double[] row = Arrays.copyOf(rows.get(i), attributes.size());
			row[row.length - 1] = Double.NaN;
			rows.set(i, row);
		}
	}

	public Attribute getAttribute(int index) {
		return attributes.get(index);
	}

	public int size() {
		return rows.size();
	}

	double getValue(int row, Attribute attribute) {
		return rows.get(row)[attributes.indexOf(attribute)];
	}

	void setValue(int row, Attribute attribute, double value) {
		rows.get(row)[attributes.indexOf(attribute)] = value;
	}
}
