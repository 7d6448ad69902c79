/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series library, which can't be had here.
 */
package com.solrevex.timeseriesanalysis.tools;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for series.
 */
public final class SeriesUtils {

	private SeriesUtils() {
	}

	/**
	 * @param valuesType the type of the values, which the list already holds
	 * @return series values of a copy of the list, under the name
	 */
	public static <V> SeriesValues<V> createSeriesValues(List<V> values, SeriesBuilder.ValuesType valuesType, String name) {
		List<V> copy = Collections.unmodifiableList(new ArrayList<>(values));
		return new SeriesValues<V>() {

			@Override
			public String getName() {
				return name;
			}

			@Override
			public List<V> getValues() {
				return copy;
			}
		};
	}
}
