/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import com.solrevex.example.table.NominalMapping;
import com.solrevex.example.table.PolynominalMapping;

/**
 * A column of an example table: numerical (real) or nominal, with the mapping of its nominal values. Its values are
 * doubles, the value index for a nominal attribute, NaN where missing.
 */
public class Attribute {

	private final String name;
	private final NominalMapping mapping;

	public Attribute(String name, boolean nominal) {
		this.name = name;
		this.mapping = nominal ? new PolynominalMapping() : null;
	}

	public String getName() {
		return name;
	}

	public boolean isNominal() {
		return mapping != null;
	}

	public NominalMapping getMapping() {
		return mapping;
	}
}
