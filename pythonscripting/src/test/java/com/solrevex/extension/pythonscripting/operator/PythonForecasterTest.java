package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.DateTimeBuffer;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.util.Belt;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.WrapperOperatorRuntimeException;

import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PythonForecasterTest {

    /**
     * @return the sales on consecutive days from 2024-03-01 (column date), in column sales, with a column promo
     */
    static IOTable salesTable(double... sales) {
        DateTimeBuffer dates = Buffers.dateTimeBuffer(sales.length, false);
        NumericBuffer values = Buffers.realBuffer(sales.length);
        NumericBuffer promo = Buffers.realBuffer(sales.length);
        for (int i = 0; i < sales.length; i++) {
            dates.set(i, Instant.parse("2024-03-01T00:00:00Z").plusSeconds(86400L * i));
            values.set(i, sales[i]);
            promo.set(i, i % 2);
        }
        return new IOTable(Builders.newTableBuilder(sales.length).add("promo", promo.toColumn()).add("date", dates.toColumn())
                .add("sales", values.toColumn()).build(Belt.defaultContext()));
    }

    static PythonForecaster forecaster(IOTable data, boolean hasIndices) throws Exception {
        PythonForecaster forecaster = new PythonForecaster(new OperatorDescription("python_forecaster"));
        forecaster.getInputPorts().getPortByIndex(0).receive(data);
        forecaster.setParameter("time_series_attribute", "sales");
        forecaster.setParameter("has_indices", String.valueOf(hasIndices));
        forecaster.setParameter("indices_attribute", "date");
        return forecaster;
    }

    static double[] forecast(PythonForecastModel model, int horizon) {
        return model.forecast(horizon).getValues().stream().mapToDouble(value -> (Double) value).toArray();
    }

    static PythonForecastModel train(PythonForecaster forecaster) throws Exception {
        forecaster.doWork();
        return forecaster.getOutputPorts().getPortByIndex(0).getData(PythonForecastModel.class);
    }

    @Test
    void trainsOnADateTimeIndexedSeriesAndForecasts() throws Exception {
        IOTable data = salesTable(10, 12, 14, 16);
        PythonForecaster forecaster = forecaster(data, true);
        assertArrayEquals(new double[]{16, 16, 16}, forecast(train(forecaster).copy(), 3), 1e-9);
        assertSame(data, forecaster.getOutputPorts().getPortByIndex(1).getData(IOTable.class));
    }

    @Test
    void refusesAnEmptyTable() {
        UserError error = assertThrows(UserError.class, () -> forecaster(salesTable(), false).doWork());
        assertEquals("117", error.getErrorIdentifier());
    }

    @Test
    void handsTheScriptTheIndexAndValueTablesAndTheNames() throws Exception {
        // the date index as the input column (3 rows), else the positions that the forecaster makes
        String[] expected = {"date=3|sales,promo|date,sales", "Index=[0.0, 1.0, 2.0]|sales,promo,date|Index,sales"};
        for (int run = 0; run < expected.length; run++) {
            PythonForecaster forecaster = forecaster(salesTable(7, 8, 9), run == 0);
            forecaster.setParameter(PythonOperator.PARAMETER_DECLARATION, "{\"name\": \"Tables\", \"outputs\": [{\"name\": \"seen\"}]}");
            forecaster.setParameter(PythonOperator.PARAMETER_SCRIPT, "import pandas as pd\nrun = " + run + "\n"
                    + "def train(index, data, parameters):\n"
                    + "    seen = '%s=%s|%s|%s,%s' % (','.join(index.columns), len(index) if run == 0 else list(index.iloc[:, 0]),\n"
                    + "        ','.join(data.columns), parameters['index_name'], parameters['series_name'])\n"
                    + "    return 'model', pd.DataFrame({'seen': [seen]})\n");
            forecaster.doWork();
            assertEquals(expected[run], forecaster.getOutputPorts().getPortByIndex(2).getData(IOTable.class)
                    .getTable().column("seen").getDictionary().get(1));
        }
    }

    @Test
    void refusesTheWrongNumberOfOutputs() throws Exception {
        PythonForecaster forecaster = forecaster(salesTable(1, 2), false);
        forecaster.setParameter(PythonOperator.PARAMETER_SCRIPT, "def train(index, data, parameters):\n"
                + "    return 'model', data\n");
        UserError error = assertThrows(UserError.class, forecaster::doWork);
        assertEquals("python_scripting.mismatching_outputs", error.getErrorIdentifier());
    }

    @Test
    void reportsAFailingForecastAsARunnerError() throws Exception {
        PythonForecaster forecaster = forecaster(salesTable(1, 2), false);
        forecaster.setParameter(PythonOperator.PARAMETER_SCRIPT, "def train(index, data, parameters):\n"
                + "    return 'model'\n"
                + "def forecast(model, horizon):\n"
                + "    raise ValueError('no forecast for ' + model)\n");
        WrapperOperatorRuntimeException error = assertThrows(WrapperOperatorRuntimeException.class, () -> forecast(train(forecaster), 2));
        assertEquals("python_scripting.python_runner_error", ((UserError) error.getCause()).getErrorIdentifier());
        assertTrue(error.getMessage().endsWith("ValueError: no forecast for model"), error.getMessage());
    }
}
