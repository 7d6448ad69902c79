/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered input or output ports of an operator.
 */
public abstract class Ports<T extends Port> {

	private final List<T> ports = new ArrayList<>();

	protected abstract T newPort(String name);

	public T createPort(String name) {
		T port = newPort(name);
		ports.add(port);
		return port;
	}

	public void removePort(T port) {
		ports.remove(port);
	}

	public int getNumberOfPorts() {
		return ports.size();
	}

	public T getPortByIndex(int index) {
		return ports.get(index);
	}
}
