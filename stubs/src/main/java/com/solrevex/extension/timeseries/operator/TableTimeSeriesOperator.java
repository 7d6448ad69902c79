/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series extension, which can't be had here.
 */
package com.solrevex.extension.timeseries.operator;

import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * An operator that works on a time series read from a table; its helper, made by the subclass, reads it.
 *
 * @param <T> the type of the series
 */
public abstract class TableTimeSeriesOperator<T extends ISeries<?, ?>> extends Operator {

	protected TableTimeSeriesHelper<Operator, T> tableTimeSeriesHelper;

	public TableTimeSeriesOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
		tableTimeSeriesHelper = initTableTimeSeriesOperator();
	}

	protected abstract TableTimeSeriesHelper<Operator, T> initTableTimeSeriesOperator() throws WrongConfiguredHelperException;

	protected abstract TableTimeSeriesHelper.IndicesHandling getIndicesHandling();

	protected abstract SeriesBuilder.ValuesType getAllowedValuesType();
}
