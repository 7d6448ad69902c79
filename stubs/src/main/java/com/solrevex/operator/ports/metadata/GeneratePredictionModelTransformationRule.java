/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

/**
 * Generates the meta data of a prediction model learnt from the example set on an input port.
 */
public class GeneratePredictionModelTransformationRule implements MDTransformationRule {

	public GeneratePredictionModelTransformationRule(InputPort exampleSetInput, OutputPort outputPort,
			Class<? extends PredictionModel> modelClass) {
	}
}
