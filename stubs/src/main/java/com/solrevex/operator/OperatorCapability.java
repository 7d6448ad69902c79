/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * What a learner can handle, each with the description the studio shows.
 */
public enum OperatorCapability {

	POLYNOMINAL_ATTRIBUTES("polynominal attributes"),
	BINOMINAL_ATTRIBUTES("binominal attributes"),
	NUMERICAL_ATTRIBUTES("numerical attributes"),
	POLYNOMINAL_LABEL("polynominal label"),
	BINOMINAL_LABEL("binominal label"),
	NUMERICAL_LABEL("numerical label"),
	NO_LABEL("unlabeled"),
	MISSING_VALUES("missing values");

	private final String description;

	OperatorCapability(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
