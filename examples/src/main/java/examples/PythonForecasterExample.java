package examples;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.DateTimeBuffer;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.util.Belt;
import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.extension.pythonscripting.operator.PythonForecastModel;
import com.solrevex.extension.pythonscripting.operator.PythonForecaster;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

import java.time.Instant;
import java.util.Collections;

/**
 * Does the host's part for the Python Forecaster: creates the operator twice, once for a table of daily sales with a
 * date-time index and once for an example set of temperatures without indices, runs it with its default script (the
 * last known value, repeated), takes the forecast model and prints the forecast of the next steps. The default Python is the
 * virtual environment that the system property {@code python_scripting.default_environment} names (the examples' exec
 * command sets it).
 */
public class PythonForecasterExample {

	private static final int HORIZON = 4;

	public static void main(String[] args) throws Exception {
		double[] sales = {120, 126, 129, 137, 140, 147, 151};
		DateTimeBuffer dates = Buffers.dateTimeBuffer(sales.length, false);
		NumericBuffer values = Buffers.realBuffer(sales.length);
		for (int i = 0; i < sales.length; i++) {
			dates.set(i, Instant.parse("2024-03-01T00:00:00Z").plusSeconds(86400L * i));
			values.set(i, sales[i]);
		}
		IOTable salesTable = new IOTable(Builders.newTableBuilder(sales.length).add("date", dates.toColumn())
				.add("sales", values.toColumn()).build(Belt.defaultContext()));
		print(train(salesTable, "sales", "date"));

		Attribute temperature = new Attribute("temperature", false);
		ExampleTable table = new ExampleTable(Collections.singletonList(temperature));
		for (double value : new double[]{21.5, 20.8, 20.1, 19.9, 19.0}) {
			table.addDataRow(new double[]{value});
		}
		Attributes attributes = new Attributes();
		attributes.addRegular(temperature);
		print(train(new SimpleExampleSet(table, attributes), "temperature", null));
	}

	/**
	 * Trains the forecaster on the series attribute of the data, indexed by the index attribute unless it is
	 * {@code null}.
	 */
	private static PythonForecastModel train(IOObject data, String seriesAttribute, String indexAttribute) throws Exception {
		PythonForecaster forecaster = new PythonForecaster(new OperatorDescription("python_forecaster"));
		forecaster.getInputPorts().getPortByIndex(0).receive(data);
		forecaster.setParameter("time_series_attribute", seriesAttribute);
		forecaster.setParameter("has_indices", String.valueOf(indexAttribute != null));
		forecaster.setParameter("indices_attribute", indexAttribute);
		forecaster.doWork();
		return forecaster.getOutputPorts().getPortByIndex(0).getData(PythonForecastModel.class);
	}

	private static void print(PythonForecastModel model) {
		SeriesValues<?> forecast = model.forecast(HORIZON);
		System.out.println(forecast.getName() + ":");
		for (int step = 0; step < HORIZON; step++) {
			System.out.printf("  step %d: %.2f%n", step + 1, forecast.getValues().get(step));
		}
	}
}
