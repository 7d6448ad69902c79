package com.solrevex.extension.pythonscripting.definition;

/**
 * A Python operator as a {@code .pyop} repository entry holds it: its type ("learner", "transformer" or
 * "forecaster"), its declaration and its script (the definition).
 */
public class OperatorConfiguration {

	private final String type;
	private final OperatorDeclaration declaration;
	private final String definition;

	/**
	 * @param type
	 * 		the operator type
	 * @param declaration
	 * 		the declaration
	 * @param definition
	 * 		the script
	 */
	public OperatorConfiguration(String type, OperatorDeclaration declaration, String definition) {
		this.type = type;
		this.declaration = declaration;
		this.definition = definition;
	}

	public String getType() {
		return type;
	}

	public OperatorDeclaration getDeclaration() {
		return declaration;
	}

	public String getDefinition() {
		return definition;
	}
}
