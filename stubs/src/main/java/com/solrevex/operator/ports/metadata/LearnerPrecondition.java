/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.InputPort;

/**
 * The precondition of a learner's training set input.
 */
public class LearnerPrecondition implements Precondition {

	public LearnerPrecondition(Operator learner, InputPort inputPort) {
	}
}
