/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series library, which can't be had here.
 */
package com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces;

/**
 * The index of a time series: a name and one index value per position.
 *
 * @param <I> the type of the index values
 */
public interface IndexDimension<I> {

	String getName();

	/**
	 * @return the index value at the position as a double; a date-time as milliseconds since the epoch
	 */
	double getIndexValueAsDouble(int position);
}
