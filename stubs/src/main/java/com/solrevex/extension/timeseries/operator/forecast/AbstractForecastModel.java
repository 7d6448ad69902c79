/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series extension, which can't be had here.
 */
package com.solrevex.extension.timeseries.operator.forecast;

import com.solrevex.operator.IOObject;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.forecast.ForecastModel;

import java.io.Serializable;

/**
 * The model a forecasting operator delivers: a trained forecast with the series it was trained on.
 *
 * @param <F> the type of the forecast
 */
public abstract class AbstractForecastModel<F extends ForecastModel<?, ?>> implements IOObject, Serializable {

	private static final long serialVersionUID = 1L;

	protected F forecastModel;
	protected ISeries<?, ?> series;
	/** The name of the index column of the training data, empty if it had none. */
	protected String indicesColumnName;

	public AbstractForecastModel() {
	}

	public AbstractForecastModel(F forecastModel, ISeries<?, ?> series, String indicesColumnName) {
		this.forecastModel = forecastModel;
		this.series = series;
		this.indicesColumnName = indicesColumnName;
	}

	public abstract AbstractForecastModel<F> copy();

	/**
	 * @return the forecast of the values of the next positions after the training series, one per position
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public SeriesValues<?> forecast(int forecastHorizon) {
		return ((ForecastModel) forecastModel).forecast(series, forecastHorizon);
	}
}
