/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.performance.PerformanceVector;

/**
 * An operator that learns a model from an example set.
 */
public interface Learner {

	Model learn(ExampleSet exampleSet) throws OperatorException;

	boolean shouldEstimatePerformance();

	PerformanceVector getEstimatedPerformance() throws OperatorException;

	boolean shouldCalculateWeights();

	AttributeWeights getWeights(ExampleSet exampleSet) throws OperatorException;

	boolean supportsCapability(OperatorCapability capability);
}
