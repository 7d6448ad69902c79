/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series library, which can't be had here.
 */
package com.solrevex.timeseriesanalysis.datamodel.series;

/**
 * Builds series; here it only names the types of values a series may hold.
 */
public final class SeriesBuilder {

	private SeriesBuilder() {
	}

	/**
	 * The types of the values of a series.
	 */
	public enum ValuesType {
		REAL, MIXED
	}
}
