/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

/**
 * The output ports of an operator.
 */
public class OutputPorts extends Ports<OutputPort> {

	@Override
	protected OutputPort newPort(String name) {
		return new OutputPort(name);
	}
}
