/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex;

import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessRootOperator;

/**
 * A process: its root operator holds the operators of the main process, which run in the order they were added.
 */
public class Process {

	private final ProcessRootOperator rootOperator = new ProcessRootOperator(this);

	public ProcessRootOperator getRootOperator() {
		return rootOperator;
	}

	/**
	 * Runs the root operator, telling its process listeners when the process and each operator start and end.
	 */
	public void run() throws OperatorException {
		rootOperator.execute();
	}
}
