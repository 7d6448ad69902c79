/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorDescription;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates operators: of a class, or registered under a key (as loading an extension registers its operators), through
 * their constructor taking an operator description.
 */
public final class OperatorService {

	private static final Map<String, Class<? extends Operator>> OPERATORS = new ConcurrentHashMap<>();

	private OperatorService() {
	}

	public static void registerOperator(String key, Class<? extends Operator> operatorClass) {
		OPERATORS.put(key, operatorClass);
	}

	/**
	 * @return a new operator of the class, described by its simple class name
	 * @throws OperatorCreationException if the class has no public constructor taking an operator description
	 */
	public static <T extends Operator> T createOperator(Class<T> operatorClass) throws OperatorCreationException {
		return createOperator(operatorClass, operatorClass.getSimpleName());
	}

	/**
	 * @return a new operator of the class registered under the key, described by the key
	 * @throws OperatorCreationException if no operator is registered under the key or it cannot be created
	 */
	public static Operator createOperator(String key) throws OperatorCreationException {
		Class<? extends Operator> operatorClass = OPERATORS.get(key);
		if (operatorClass == null) {
			throw new OperatorCreationException("No operator " + key, null);
		}
		return createOperator(operatorClass, key);
	}

	private static <T extends Operator> T createOperator(Class<T> operatorClass, String key) throws OperatorCreationException {
		try {
			return operatorClass.getConstructor(OperatorDescription.class).newInstance(new OperatorDescription(key));
		} catch (ReflectiveOperationException e) {
			throw new OperatorCreationException("Cannot create an operator of " + operatorClass.getName(), e);
		}
	}
}
