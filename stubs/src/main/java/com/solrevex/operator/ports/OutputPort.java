/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;

/**
 * An output port: it holds what the operator delivers to it, for the next operator or the caller to take.
 */
public class OutputPort extends Port {

	public OutputPort(String name) {
		super(name);
	}

	public void deliver(IOObject object) {
		setData(object);
	}
}
