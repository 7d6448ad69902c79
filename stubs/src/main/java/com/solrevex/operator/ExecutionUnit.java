/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.InputPorts;
import com.solrevex.operator.ports.OutputPorts;

import java.util.ArrayList;
import java.util.List;

/**
 * A subprocess of an operator chain: its operators, which run in the order they were added, and its inner ports. The
 * inner sources deliver what enters the chain to the operators inside, the inner sinks receive what leaves it.
 */
public class ExecutionUnit {

	private final OperatorChain enclosingOperator;
	private final OutputPorts innerSources = new OutputPorts();
	private final InputPorts innerSinks = new InputPorts();
	private final List<Operator> operators = new ArrayList<>();

	public ExecutionUnit(OperatorChain enclosingOperator) {
		this.enclosingOperator = enclosingOperator;
	}

	public OutputPorts getInnerSources() {
		return innerSources;
	}

	public InputPorts getInnerSinks() {
		return innerSinks;
	}

	/**
	 * Adds the operator at the end; the enclosing chain becomes its parent.
	 */
	public void addOperator(Operator operator) {
		operators.add(operator);
		operator.setParent(enclosingOperator);
	}

	public List<Operator> getEnabledOperators() {
		List<Operator> enabled = new ArrayList<>();
		for (Operator operator : operators) {
			if (operator.isEnabled()) {
				enabled.add(operator);
			}
		}
		return enabled;
	}

	/**
	 * Runs the enabled operators in order.
	 */
	public void execute() throws OperatorException {
		for (Operator operator : getEnabledOperators()) {
			operator.execute();
		}
	}
}
