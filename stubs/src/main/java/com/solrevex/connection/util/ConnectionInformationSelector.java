/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.connection.util;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives an operator the connection of one type that arrives at its input port {@code connection}, and passes it on to
 * its output port {@code connection}. Here connections come through the port only, not from the repository.
 */
public class ConnectionInformationSelector {

	private final Operator operator;
	private final String connectionType;
	private final InputPort input;
	private final OutputPort output;

	public ConnectionInformationSelector(Operator operator, String connectionType) {
		this.operator = operator;
		this.connectionType = connectionType;
		this.input = operator.getInputPorts().createPort("connection");
		this.output = operator.getOutputPorts().createPort("connection");
	}

	/**
	 * @return the connection at the input port
	 * @throws UserError if there is none or it is of another type
	 */
	public ConnectionInformation getConnection() throws UserError {
		ConnectionInformation connection = input.getData(ConnectionInformationContainerIOObject.class).getConnectionInformation();
		if (!connectionType.equals(connection.getType())) {
			throw new UserError(operator, "connection.mismatching_type", connection.getType(), connectionType);
		}
		return connection;
	}

	public void passDataThrough() {
		output.deliver(input.getDataOrNull(IOObject.class));
	}

	/**
	 * @return the parameters that select a connection in the repository: none here, in a list the caller may extend
	 */
	public static List<ParameterType> createParameterTypes(ConnectionInformationSelector selector) {
		return new ArrayList<>();
	}
}
