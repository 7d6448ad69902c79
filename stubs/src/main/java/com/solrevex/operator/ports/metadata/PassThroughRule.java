/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

/**
 * Passes the meta data of an input port on to an output port.
 */
public class PassThroughRule implements MDTransformationRule {

	public PassThroughRule(InputPort inputPort, OutputPort outputPort, boolean optional) {
	}
}
