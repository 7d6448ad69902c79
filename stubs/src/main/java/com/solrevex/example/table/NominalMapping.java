/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example.table;

import java.util.List;

/**
 * Maps the values of a nominal attribute to indices 0, 1, ... in the order they were first mapped.
 */
public interface NominalMapping {

	/**
	 * @return the index of the value, adding it if it is new
	 */
	int mapString(String value);

	/**
	 * @return the value at the index
	 */
	String mapIndex(int index);

	/**
	 * @return the values in the order of their indices
	 */
	List<String> getValues();
}
