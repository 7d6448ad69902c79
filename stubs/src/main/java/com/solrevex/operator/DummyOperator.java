/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * An operator that does nothing, for code that needs an operator outside of a process.
 */
public class DummyOperator extends Operator {

	public DummyOperator(OperatorDescription description) {
		super(description);
	}
}
