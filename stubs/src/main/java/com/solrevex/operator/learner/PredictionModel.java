/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;

/**
 * A model that predicts the label: applying it adds a prediction attribute, of the label's type, to a copy of the
 * example set and lets {@link #performPrediction} fill it.
 */
public abstract class PredictionModel implements Model {

	private final ExampleSet trainingHeader;

	protected PredictionModel(ExampleSet trainingExampleSet) {
		this.trainingHeader = (ExampleSet) trainingExampleSet.clone();
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet result = (ExampleSet) exampleSet.clone();
		Attribute label = trainingHeader.getAttributes().getLabel();
		Attribute predictedLabel = new Attribute(Attributes.PREDICTION_NAME + "(" + label.getName() + ")", label.isNominal());
		result.getExampleTable().addAttribute(predictedLabel);
		result.getAttributes().setSpecialAttribute(predictedLabel, Attributes.PREDICTION_NAME);
		return performPrediction(result, predictedLabel);
	}

	public abstract ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException;
}
