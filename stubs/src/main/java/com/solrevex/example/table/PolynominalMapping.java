/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A nominal mapping of any number of values.
 */
public class PolynominalMapping implements NominalMapping {

	private final List<String> values = new ArrayList<>();
	private final Map<String, Integer> indexOfValue = new HashMap<>();

	@Override
	public int mapString(String value) {
		return indexOfValue.computeIfAbsent(value, newValue -> {
			values.add(newValue);
			return values.size() - 1;
		});
	}

	@Override
	public String mapIndex(int index) {
		return values.get(index);
	}

	@Override
	public List<String> getValues() {
		return Collections.unmodifiableList(values);
	}
}
