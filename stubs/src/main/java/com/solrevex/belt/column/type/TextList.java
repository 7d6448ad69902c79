/*
 * Plain stand-in for the SolreVex studio's class of the same name (its belt data tables), which can't be had here.
 */
package com.solrevex.belt.column.type;

import java.util.ArrayList;
import java.util.List;


/**
 * A list of texts, a cell value of a Text-List column.
 */
public final class TextList {

	private final List<String> values;

	public TextList(List<String> values) {
		this.values = new ArrayList<>(values);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TextList && values.equals(((TextList) other).values);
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
