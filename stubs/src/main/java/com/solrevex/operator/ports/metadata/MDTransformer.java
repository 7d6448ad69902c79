/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.OutputPort;

import java.util.ArrayList;
import java.util.List;

/**
 * The meta data transformation rules of an operator.
 */
public class MDTransformer {

	private final List<MDTransformationRule> rules = new ArrayList<>();

	public void addRule(MDTransformationRule rule) {
		rules.add(rule);
	}

	/**
	 * Adds a rule that gives the output port the meta data of a new object of the class.
	 */
	public void addGenerationRule(OutputPort outputPort, Class<? extends IOObject> generatedClass) {
		rules.add(new MDTransformationRule() {
		});
	}
}
