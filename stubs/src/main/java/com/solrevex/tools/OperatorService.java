/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorDescription;

/**
 * Creates operators.
 */
public final class OperatorService {

	private OperatorService() {
	}

	/**
	 * @return a new operator of the class, described by its simple class name
	 * @throws OperatorCreationException if the class has no public constructor taking an operator description
	 */
	public static <T extends Operator> T createOperator(Class<T> operatorClass) throws OperatorCreationException {
		try {
			return operatorClass.getConstructor(OperatorDescription.class).newInstance(new OperatorDescription(operatorClass.getSimpleName()));
		} catch (ReflectiveOperationException e) {
			throw new OperatorCreationException("Cannot create an operator of " + operatorClass.getName(), e);
		}
	}
}
