/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import com.solrevex.example.ExampleSet;

/**
 * A model learnt from an example set that can be applied to another example set.
 */
public interface Model extends IOObject {

	ExampleSet apply(ExampleSet exampleSet) throws OperatorException;
}
