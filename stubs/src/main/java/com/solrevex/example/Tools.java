/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import com.solrevex.operator.UserError;

/**
 * Checks on example sets that learners make.
 */
public final class Tools {

	private Tools() {
	}

	public static void isLabelled(ExampleSet exampleSet) throws UserError {
		if (exampleSet.getAttributes().getLabel() == null) {
			throw new UserError(null, 105);
		}
	}

	public static void isNonEmpty(ExampleSet exampleSet) throws UserError {
		if (exampleSet.size() == 0) {
			throw new UserError(null, 117);
		}
	}

	public static void hasRegularAttributes(ExampleSet exampleSet) throws UserError {
		if (exampleSet.getAttributes().size() == 0) {
			throw new UserError(null, 106);
		}
	}
}
