/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ExecutionUnit;

/**
 * Derives the meta data at the inner sinks of a subprocess from its operators. Here no meta data is derived.
 */
public class SubprocessTransformRule implements MDTransformationRule {

	public SubprocessTransformRule(ExecutionUnit subprocess) {
	}
}
