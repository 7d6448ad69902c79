/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series library, which can't be had here.
 */
package com.solrevex.timeseriesanalysis.forecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

import java.io.Serializable;

/**
 * A trained forecast: given a series, it forecasts the values of the next {@link #forecastHorizon} positions.
 *
 * @param <I> the type of the index values
 * @param <V> the type of the series values
 */
public abstract class ForecastModel<I, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of values to forecast. */
	protected int forecastHorizon;

	/**
	 * @return the forecast of the next values of the series, one per position of the horizon, named
	 * "forecast of &lt;series name&gt;"
	 */
	public SeriesValues<V> forecast(ISeries<I, V> series, int forecastHorizon) {
		this.forecastHorizon = forecastHorizon;
		return forecastValues(series.getIndexDimension(), series.getSeriesValues(), "forecast of " + series.getSeriesNames()[0]);
	}

	protected abstract SeriesValues<V> forecastValues(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues,
			String forecastSeriesName);

	public abstract ForecastModel<I, V> copy();

	public abstract String getName();
}
