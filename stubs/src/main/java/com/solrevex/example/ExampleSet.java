/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import com.solrevex.operator.IOObject;

/**
 * A data set of examples (rows) described by attributes (columns).
 */
public interface ExampleSet extends IOObject, Iterable<Example> {

	Attributes getAttributes();

	ExampleTable getExampleTable();

	int size();

	/**
	 * @return a copy that shares the example table and has its own attributes, so that removing an attribute from the
	 * copy leaves this example set as it is
	 */
	Object clone();
}
