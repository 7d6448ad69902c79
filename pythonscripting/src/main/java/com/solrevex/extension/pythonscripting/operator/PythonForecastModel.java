/*
 * Forecast model that holds a PythonForecast together with its series and the name of the indices
 * column, relying on the time-series base class for the shared state.
 */
package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.extension.timeseries.operator.forecast.AbstractForecastModel;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

public class PythonForecastModel extends AbstractForecastModel<PythonForecast> {

    private static final long serialVersionUID = -4139163086394855387L;

    public PythonForecastModel() {

    }

    public PythonForecastModel(PythonForecast forecastModel, ISeries<?, ?> series, String indicesColumnName) {
        super(forecastModel, series, indicesColumnName);
    }

    @Override
    public PythonForecastModel copy() {
        // The copy duplicates both the forecast and the series but reuses the column name string,
        // which is immutable.
        return new PythonForecastModel((PythonForecast) forecastModel.copy(), series.copy(),
                                       indicesColumnName);
    }
}
