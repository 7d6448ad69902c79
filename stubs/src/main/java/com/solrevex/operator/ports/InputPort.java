/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.Precondition;

import java.util.ArrayList;
import java.util.List;

/**
 * An input port: it receives the object that the connected output port delivers.
 */
public class InputPort extends Port {

	private final List<Precondition> preconditions = new ArrayList<>();

	public InputPort(String name) {
		super(name);
	}

	public void receive(IOObject object) {
		setData(object);
	}

	public void addPrecondition(Precondition precondition) {
		preconditions.add(precondition);
	}
}
