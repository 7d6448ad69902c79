/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series extension, which can't be had here.
 */
package com.solrevex.extension.timeseries.operator.helper;

import com.solrevex.operator.Operator;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * Builds the time series helper of an operator.
 *
 * @param <O> the type of the operator
 * @param <T> the type of the series
 */
public class TimeSeriesHelperBuilder<O extends Operator, T extends ISeries<?, ?>> {

	private final O operator;
	private String inputPortName;

	public TimeSeriesHelperBuilder(O operator) {
		this.operator = operator;
	}

	/**
	 * The helper reads the series from the table on a new input port of the operator with this name.
	 */
	public TimeSeriesHelperBuilder<O, T> asInputPortOperator(String inputPortName) {
		this.inputPortName = inputPortName;
		return this;
	}

	/**
	 * Here every helper has optional indices, so this changes nothing.
	 */
	public TimeSeriesHelperBuilder<O, T> setIndiceHandling(TableTimeSeriesHelper.IndicesHandling indicesHandling) {
		return this;
	}

	/**
	 * Here every helper reads the series values as reals, so this changes nothing.
	 */
	public TimeSeriesHelperBuilder<O, T> setValuesType(SeriesBuilder.ValuesType valuesType) {
		return this;
	}

	/**
	 * @return the helper, with its input port created on the operator
	 * @throws WrongConfiguredHelperException if no input port was asked for
	 */
	public TableTimeSeriesHelper<O, T> build() throws WrongConfiguredHelperException {
		if (inputPortName == null) {
			throw new WrongConfiguredHelperException("The time series helper needs an input port");
		}
		return new TableTimeSeriesHelper<>(operator, operator.getInputPorts().createPort(inputPortName));
	}
}
