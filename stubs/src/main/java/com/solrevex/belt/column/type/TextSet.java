/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.column.type;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of texts, a cell value of a Text-Set column.
 */
public final class TextSet {

	private final Set<String> values;

	public TextSet(List<String> values) {
		this.values = new LinkedHashSet<>(values);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TextSet && values.equals(((TextSet) other).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
