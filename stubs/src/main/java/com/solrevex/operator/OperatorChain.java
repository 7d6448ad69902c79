/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.InputPorts;

import java.util.ArrayList;
import java.util.List;

/**
 * An operator that holds subprocesses of operators; its work is to run them, one after the other.
 */
public class OperatorChain extends Operator {

	private final List<ExecutionUnit> subprocesses = new ArrayList<>();

	public OperatorChain(OperatorDescription description, String... subprocessNames) {
		super(description);
		for (int i = 0; i < subprocessNames.length; i++) {
			subprocesses.add(new ExecutionUnit(this));
		}
	}

	public ExecutionUnit getSubprocess(int index) {
		return subprocesses.get(index);
	}

	/**
	 * Empties the inner sinks of all subprocesses, so that nothing left from a former run is passed on.
	 */
	public void clearAllInnerSinks() {
		for (ExecutionUnit subprocess : subprocesses) {
			InputPorts sinks = subprocess.getInnerSinks();
			for (int i = 0; i < sinks.getNumberOfPorts(); i++) {
				sinks.getPortByIndex(i).receive(null);
			}
		}
	}

	@Override
	public void doWork() throws OperatorException {
		for (ExecutionUnit subprocess : subprocesses) {
			subprocess.execute();
		}
	}
}
