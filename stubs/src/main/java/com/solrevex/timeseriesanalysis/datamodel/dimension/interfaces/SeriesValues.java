/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series library, which can't be had here.
 */
package com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces;

import java.util.List;

/**
 * The named values of a series, in the order of its index.
 *
 * @param <V> the type of the values
 */
public interface SeriesValues<V> {

	String getName();

	List<V> getValues();
}
