/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example.set;

import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.ExampleTable;

import java.util.Iterator;
import java.util.stream.IntStream;

/**
 * An example set that shows all rows of an example table through its attributes.
 */
public class SimpleExampleSet implements ExampleSet {

	private final ExampleTable table;
	private final Attributes attributes;

	public SimpleExampleSet(ExampleTable table, Attributes attributes) {
		this.table = table;
		this.attributes = attributes;
	}

	@Override
	public Attributes getAttributes() {
		return attributes;
	}

	@Override
	public ExampleTable getExampleTable() {
		return table;
	}

	@Override
	public int size() {
		return table.size();
	}

	@Override
	public Iterator<Example> iterator() {
		return IntStream.range(0, table.size()).mapToObj(row -> new Example(table, row)).iterator();
	}

	@Override
	public Object clone() {
		return new SimpleExampleSet(table, attributes.clone());
	}
}
