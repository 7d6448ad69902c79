/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.PassThroughRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs of ports named {@code <name> 1}, {@code <name> 2}, ...: an input port (or inner sink) and an output port (or
 * inner source) that passes on what the input port holds. Here {@link #start()} makes the one pair.
 */
public class PortPairExtender {

	private final String name;
	private final InputPorts inPorts;
	private final OutputPorts outPorts;
	private final List<InputPort> inputs = new ArrayList<>();
	private final List<OutputPort> outputs = new ArrayList<>();

	public PortPairExtender(String name, InputPorts inPorts, OutputPorts outPorts) {
		this.name = name;
		this.inPorts = inPorts;
		this.outPorts = outPorts;
	}

	public void start() {
		String portName = name + " " + (inputs.size() + 1);
		inputs.add(inPorts.createPort(portName));
		outputs.add(outPorts.createPort(portName));
	}

	/**
	 * @return the rule that passes the meta data of the input port on to the output port
	 */
	public MDTransformationRule makePassThroughRule() {
		return new PassThroughRule(inputs.get(0), outputs.get(0), true);
	}

	/**
	 * Delivers what each input port holds (nothing if it holds nothing) to its output port.
	 */
	public void passDataThrough() {
		for (int i = 0; i < inputs.size(); i++) {
			outputs.get(i).deliver(inputs.get(i).getDataOrNull(IOObject.class));
		}
	}
}
