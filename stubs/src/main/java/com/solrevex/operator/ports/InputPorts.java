/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

/**
 * The input ports of an operator.
 */
public class InputPorts extends Ports<InputPort> {

	@Override
	protected InputPort newPort(String name) {
		return new InputPort(name);
	}
}
