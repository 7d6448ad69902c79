package com.solrevex.extension.pythonscripting.definition;

import java.util.Collection;
import java.util.List;

/**
 * The declaration of a Python operator, read from JSON: its name, the capabilities it supports (as the descriptions
 * of the host's operator capabilities, e.g. "binominal label" or "unlabeled"), its parameters, the names of its input
 * and output ports beyond the static ones, and whether special attributes are dropped before training.
 */
public class OperatorDeclaration {

	private final String name;
	private final List<String> capabilities;
	private final List<Parameter> parameters;
	private final List<String> inputs;
	private final List<String> outputs;
	private final boolean dropSpecial;

	/**
	 * @param name
	 * 		the operator name
	 * @param capabilities
	 * 		the supported capabilities
	 * @param parameters
	 * 		the declared parameters
	 * @param inputs
	 * 		the names of the declared input ports
	 * @param outputs
	 * 		the names of the declared output ports
	 * @param dropSpecial
	 * 		whether special attributes are dropped
	 */
	public OperatorDeclaration(String name, List<String> capabilities, List<Parameter> parameters, List<String> inputs,
							   List<String> outputs, boolean dropSpecial) {
		this.name = name;
		this.capabilities = capabilities;
		this.parameters = parameters;
		this.inputs = inputs;
		this.outputs = outputs;
		this.dropSpecial = dropSpecial;
	}

	public String getName() {
		return name;
	}

	public Collection<String> getCapabilities() {
		return capabilities;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public List<String> getInputs() {
		return inputs;
	}

	public List<String> getOutputs() {
		return outputs;
	}

	public boolean isDropSpecial() {
		return dropSpecial;
	}

	/**
	 * A declared parameter: its name, type ("integer", "real", "boolean" or "string"), default value (may be
	 * {@code null}) and description.
	 */
	public static class Parameter {

		private final String name;
		private final String type;
		private final String defaultValue;
		private final String description;

		public Parameter(String name, String type, String defaultValue, String description) {
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public String getDescription() {
			return description;
		}
	}
}
