/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series library, which can't be had here.
 */
package com.solrevex.timeseriesanalysis.datamodel.series.interfaces;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

/**
 * A time series: the values of one series over an index dimension.
 *
 * @param <I> the type of the index values
 * @param <V> the type of the series values
 */
public interface ISeries<I, V> {

	String getIndexName();

	/**
	 * @return the names of the series; here there is one
	 */
	String[] getSeriesNames();

	IndexDimension<I> getIndexDimension();

	SeriesValues<V> getSeriesValues();

	int getLength();

	ISeries<I, V> copy();
}
