/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;

/**
 * An output port: it holds what the operator delivers to it, for the next operator or the caller to take, and passes
 * it on to the input port it is connected to.
 */
public class OutputPort extends Port {

	private InputPort destination;

	public OutputPort(String name) {
		super(name);
	}

	public void deliver(IOObject object) {
		setData(object);
		if (destination != null) {
			destination.receive(object);
		}
	}

	public void connectTo(InputPort inputPort) {
		destination = inputPort;
	}
}
