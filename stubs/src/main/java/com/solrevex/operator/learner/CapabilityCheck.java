/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.UserError;

import java.util.Iterator;

/**
 * Checks that a learner supports the attribute and label types of an example set, and its missing values.
 */
public class CapabilityCheck {

	private final Learner learner;

	/**
	 * @param onlyWarn
	 * 		whether an unsupported capability only gives a warning; here it always gives an error
	 */
	public CapabilityCheck(Learner learner, boolean onlyWarn) {
		this.learner = learner;
	}

	public void checkLearnerCapabilities(Operator learningOperator, ExampleSet exampleSet) throws UserError {
		Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			if (!role.isSpecial()) {
				check(learningOperator, attribute.isNominal()
						? attribute.getMapping().getValues().size() <= 2 ? OperatorCapability.BINOMINAL_ATTRIBUTES : OperatorCapability.POLYNOMINAL_ATTRIBUTES
						: OperatorCapability.NUMERICAL_ATTRIBUTES);
			} else if (attribute == exampleSet.getAttributes().getLabel()) {
				check(learningOperator, attribute.isNominal()
						? attribute.getMapping().getValues().size() <= 2 ? OperatorCapability.BINOMINAL_LABEL : OperatorCapability.POLYNOMINAL_LABEL
						: OperatorCapability.NUMERICAL_LABEL);
			} else {
				continue;
			}
			for (Example example : exampleSet) {
				if (Double.isNaN(example.getValue(attribute))) {
					check(learningOperator, OperatorCapability.MISSING_VALUES);
					break;
				}
			}
		}
	}

	private void check(Operator learningOperator, OperatorCapability capability) throws UserError {
		boolean supported = learner.supportsCapability(capability) || capability == OperatorCapability.BINOMINAL_ATTRIBUTES
				&& learner.supportsCapability(OperatorCapability.POLYNOMINAL_ATTRIBUTES)
				|| capability == OperatorCapability.BINOMINAL_LABEL && learner.supportsCapability(OperatorCapability.POLYNOMINAL_LABEL);
		if (!supported) {
			throw new UserError(learningOperator, 501, learningOperator.getName(), capability.getDescription());
		}
	}
}
