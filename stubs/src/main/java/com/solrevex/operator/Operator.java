/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.InputPorts;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.operator.ports.metadata.MDTransformer;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A step of a process: it has input and output ports and parameters, and {@link #doWork()} does its job. A parameter
 * that was not set takes the default of its {@link ParameterType}.
 */
public abstract class Operator {

	/** The version of the studio, which is the compatibility level of every operator. */
	private static final OperatorVersion CURRENT_VERSION = new OperatorVersion(11, 0, 1);

	private final OperatorDescription description;
	private final InputPorts inputPorts = new InputPorts();
	private final OutputPorts outputPorts = new OutputPorts();
	private final MDTransformer transformer = new MDTransformer();
	private final Map<String, String> parameters = new HashMap<>();

	public Operator(OperatorDescription description) {
		this.description = description;
	}

	public void doWork() throws OperatorException {
	}

	public String getName() {
		return description.getKey();
	}

	public InputPorts getInputPorts() {
		return inputPorts;
	}

	public OutputPorts getOutputPorts() {
		return outputPorts;
	}

	public MDTransformer getTransformer() {
		return transformer;
	}

	public OperatorVersion getCompatibilityLevel() {
		return CURRENT_VERSION;
	}

	public OperatorVersion[] getIncompatibleVersionChanges() {
		return new OperatorVersion[0];
	}

	/**
	 * Here no process can be stopped, so nothing is thrown.
	 */
	public void checkForStop() throws ProcessStoppedException {
	}

	public List<ParameterType> getParameterTypes() {
		return new ArrayList<>();
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getParameter(String key) throws UndefinedParameterError {
		String value = parameters.get(key);
		if (value != null) {
			return value;
		}
		for (ParameterType type : getParameterTypes()) {
			if (type.getKey().equals(key) && type.getDefaultValueAsString() != null) {
				return type.getDefaultValueAsString();
			}
		}
		throw new UndefinedParameterError(key, this);
	}

	public String getParameterAsString(String key) throws UndefinedParameterError {
		return getParameter(key);
	}

	public boolean getParameterAsBoolean(String key) {
		try {
			return Boolean.parseBoolean(getParameter(key));
		} catch (UndefinedParameterError e) {
			return false;
		}
	}
}
