/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.UserError;

/**
 * A named port of an operator that holds the object delivered to it.
 */
public abstract class Port {

	private final String name;
	private IOObject data;

	protected Port(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the object on this port as the given class; a {@link UserError} if there is none or it is of another
	 * class
	 */
	public <T extends IOObject> T getData(Class<T> desiredClass) throws UserError {
		if (data == null) {
			throw new UserError(null, 149, name);
		}
		if (!desiredClass.isInstance(data)) {
			throw new UserError(null, 156, data.getClass().getSimpleName(), name, desiredClass.getSimpleName());
		}
		return desiredClass.cast(data);
	}

	protected void setData(IOObject data) {
		this.data = data;
	}
}
