/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.connection.util;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.operator.IOObject;

/**
 * A connection as it flows between the ports of operators.
 */
public class ConnectionInformationContainerIOObject implements IOObject {

	private final ConnectionInformation connectionInformation;

	public ConnectionInformationContainerIOObject(ConnectionInformation connectionInformation) {
		this.connectionInformation = connectionInformation;
	}

	public ConnectionInformation getConnectionInformation() {
		return connectionInformation;
	}
}
