/*
 * Trains a time series forecaster by running a user-supplied Python script and wraps the fitted
 * model for output. doWork reloads the declaration, reads the input table through the time series
 * helper, and passes the original table on unchanged. It then splits the table into a value table
 * and an index table, adds a JSON parameter object holding the index and series names, and runs
 * the user script with the forecaster entrypoint appended. The first script result supplies the
 * model file bytes, which go into a PythonForecast inside a PythonForecastModel. The second result
 * supplies a description text, and results for extra dynamic ports are forwarded one to one.
 */
package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.adaption.belt.ContextAdapter;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.execution.Context;
import com.solrevex.belt.table.BeltConverter;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonNativeObject;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonScriptingOperator;
import com.solrevex.extension.timeseries.operator.TableTimeSeriesOperator;
import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.TimeSeriesHelperBuilder;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.UserError;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.operator.ports.metadata.PassThroughRule;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This operator supports executing Python scripts performing time series forecasting. These forecasters are specified entirely via Python scripts, allowing
 * users to use libraries of their choice.
 *
 * The trained model is wrapped into a {@link PythonForecast}, which is delivered via a {@link PythonForecastModel} to the output port.
 *
 */
public class PythonForecaster extends PythonOperator {

	/**
	 * Returned by getType and used in the Javadoc of the JSON parameter keys below.
	 */
	public static final String TYPE = "forecaster";

	public static final String INPUT_PORT_EXAMPLE_SET = "example set";
	public static final String OUTPUT_PORT_MODEL = "model";
	public static final String OUTPUT_PORT_ORIGINAL = "original";
	/**
	 * Both ports are created during field initialization, after the superclass constructor has run
	 * and before setupTransformer registers metadata rules for them.
	 */
	private final OutputPort modelOutput = getOutputPorts().createPort(OUTPUT_PORT_MODEL);
	private final OutputPort dataOut = getOutputPorts().createPort(OUTPUT_PORT_ORIGINAL);

	/**
	 * Key for the {@value #TYPE}-training script's JSON parameters regarding the name of the index
	 * column.
	 */
	private static final String PARAMETER_INDEX_NAME = "index_name";

	/**
	 * Key for the {@value #TYPE}-training script's JSON parameters regarding the name of the series
	 * column to process.
	 */
	private static final String PARAMETER_SERIES_NAME = "series_name";

	/**
	 * Specialized entrypoint for training scripts which passes on two example sets to the main script
	 * for training. One containing the actual series and respective features, the other just the index series.
	 */
	private static final String ENTRYPOINT = loadEntrypointScript();

	/**
	 * Default forecaster declaration JSON.
	 */
	private static final String DECLARATION_TEMPLATE = loadDeclarationTemplate();

	/**
	 * Default forecaster implementation script.
	 */
	private static final String SCRIPT_TEMPLATE = loadScriptTemplate();

	/**
	 * Sequential context used only when building a synthetic index table in createIndexTable.
	 */
	private final Context context = ContextAdapter.adapt(new SequentialConcurrencyContext());
	/**
	 * Built once in the constructor and reused across executions; doWork resets it before reading
	 * input.
	 */
	private TableTimeSeriesHelper<Operator, ISeries<Double, Double>> tableTimeSeriesHelper;

	public PythonForecaster(final OperatorDescription description) throws WrongConfiguredHelperException {
		this(description, true);
	}


	/**
	 * The helper must exist before setupTransformer, which asks it for the input port; the
	 * declaration reload comes last and is skipped when false is passed.
	 */
	public PythonForecaster(final OperatorDescription description, boolean reloadDeclaration) throws WrongConfiguredHelperException {
		super(description, true, getStaticInputPorts().size(), getStaticOutputPorts().size());
		tableTimeSeriesHelper = initializeTimeSeriesHelper(description);
		setupTransformer();
		if (reloadDeclaration) {
			tryReloadDeclaration();
		}
	}

	/**
	 * Skips the declaration reload and instead fixes the declaration and definition to the given
	 * strings.
	 */
	protected PythonForecaster(final OperatorDescription description, final String declaration,
							   final String definition) throws WrongConfiguredHelperException {
		this(description, false);
		setImmutable(declaration, definition);
	}

	/**
	 * Returns the declared incompatible version changes.
	 *
	 * @return the versions
	 */
	@Override
	public OperatorVersion[] getIncompatibleVersionChanges() {
		// Copied into an ArrayList because the list returned by Arrays.asList cannot grow.
		List<OperatorVersion> versions = new ArrayList<>(Arrays.asList(super.getIncompatibleVersionChanges()));
		versions.add(PythonScriptingOperator.VERSION_HDF5_DATE_TIME_BUG);
		versions.add(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);
		return versions.toArray(new OperatorVersion[0]);
	}

	/**
	 * Makes sure that empty strings are returned if time series has no indices.
	 */
	public String getIndicesParameter() throws UndefinedParameterError {
		// When has_indices is false, an empty string is returned even if indices_attribute holds a
		// value.
		return getParameterAsBoolean("has_indices")
				? getParameterAsString("indices_attribute")
				: "";
	}

	@Override
	public void doWork() throws OperatorException {
		// Check declaration
		try {
			// The declaration is reloaded on every execution; an IOException is reported as a
			// UserError for a JSON loading failure.
			reloadDeclaration();
		} catch (IOException e) {
			throw new UserError(this, e, "python_scripting.loading_json_failed");
		}

		ISeries<Double, Double> series;

		// Called before readInputData on each run, since the helper field outlives a single
		// execution.
		tableTimeSeriesHelper.resetHelper();

		// Import data
		tableTimeSeriesHelper.readInputData(tableTimeSeriesHelper.getTableInputPort());
		IOTable data = tableTimeSeriesHelper.getInputIoTable();
		// The input table is delivered unchanged before the script runs.
		dataOut.deliver(data); // Just pass on table
		series = tableTimeSeriesHelper.getInputISeriesFromPort();

		// Extract series values into separate table
		Table valueTable = extractValueTable(data.getTable(), series);

		// Extract index column if present or create index column otherwise
		Table indexTable = extractIndexTable(data.getTable(), series);

		// Prepare scripting inputs
		BufferedFileObject parameters = compileParameters(series);
		String script = getTrainingScript();
		List<IOObject> inputs = prepareScriptInputs(indexTable, valueTable, parameters);

		// Run script
		ScriptRunner runner = createScriptRunner(script);
		List<IOObject> results = executeScript(runner, inputs);

		// Process results
		processScriptResults(results, series);
	}

	/**
	 * Extracts series values from the table so that the series may have any position in the example
	 * set.
	 */
	private Table extractValueTable(Table inputTable, ISeries<Double, Double> series) {
		// For labels [date, a, sales, b] with index date and series sales, the filter yields [a,
		// b] and the insert below gives [sales, a, b]. The index column is dropped, and the series
		// column always comes first.
		List<String> columns = inputTable.labels().stream()
				.filter(c -> !c.equals(series.getIndexName()) && !c.equals(series.getSeriesNames()[0]))
				.collect(Collectors.toList());
		columns.add(0, series.getSeriesNames()[0]);
		return inputTable.columns(columns);
	}

	private Table extractIndexTable(Table inputTable, ISeries<Double, Double> series) {
		// With indices, the existing index column is reused; otherwise one is synthesized from the
		// series' index dimension.
		if (getParameterAsBoolean("has_indices")) {
			return inputTable.columns(Collections.singletonList(series.getIndexName()));
		} else {
			return createIndexTable(series);
		}
	}

	/**
	 * Creates a table holding the index values of the series.
	 */
	private Table createIndexTable(ISeries<Double, Double> series) {
		IndexDimension<Double> indexDimension = series.getIndexDimension();
		// One real value per series position: entry i holds the index value at position i
		// converted to double.
		NumericBuffer indexBuffer = Buffers.realBuffer(series.getLength());
		for (int i = 0; i < series.getLength(); i++) {
			indexBuffer.set(i, indexDimension.getIndexValueAsDouble(i));
		}
		Column indexColumn = indexBuffer.toColumn();

		// The column takes the index dimension's name, and the table has exactly
		// series.getLength() rows.
		return Builders.newTableBuilder(series.getLength()).add(indexDimension.getName(), indexColumn).build(context);
	}

	private BufferedFileObject compileParameters(ISeries<Double, Double> series) throws OperatorException {
		// The script receives a JSON object with two keys, index_name and series_name, taken from
		// the parsed series.
		return new BufferedFileObject(compileParametersAsJson(
				new PythonOperator.ParameterKeyValue(PARAMETER_INDEX_NAME, series.getIndexName()),
				new PythonOperator.ParameterKeyValue(PARAMETER_SERIES_NAME, series.getSeriesNames()[0])));
	}

	private List<IOObject> prepareScriptInputs(Table indexTable, Table valueTable, BufferedFileObject parameters) throws UserError {
		// The list is positional: index table, value table, any dynamic inputs, and finally the
		// parameter JSON.
		List<IOObject> inputs = new ArrayList<>();
		inputs.add(BeltConverter.convertSequentially(new IOTable(indexTable)));
		inputs.add(BeltConverter.convertSequentially(new IOTable(valueTable)));

		// Prepare additional inputs
		List<IOObject> dynamicInputs = checkInputTypes(createScriptRunner(getTrainingScript()))
				.stream()
				.skip(getStaticInputPorts().size())
				.collect(Collectors.toList());
		checkExampleSet(dynamicInputs);
		inputs.addAll(dynamicInputs);

		inputs.add(parameters);

		return inputs;
	}

	private ScriptRunner createScriptRunner(String script) throws UserError {
		// Arrow serialization is used only when the compatibility level is above the version that
		// introduced it.
		boolean useArrowSerialization = getCompatibilityLevel()
				.isAbove(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);
		ScriptRunner runner = EnvironmentTools.getScriptRunner(this, script, null, false,
				useArrowSerialization);
		runner.registerLogger(LogService.getRoot());
		return runner;
	}

	private List<IOObject> executeScript(ScriptRunner runner, List<IOObject> inputs) throws OperatorException {
		int nOutputs = getOutputPorts().getNumberOfPorts();
		// The sentinel calls runner::cancel when the operator is stopped; try-with-resources
		// closes it whether the run returns or throws.
		try (OperatorSentinel.Sentinel ignored = OperatorSentinel.scheduleSentinel(this, runner::cancel)) {
			return runner.run(inputs, nOutputs);
		} catch (Exception e) {
			// Check for stop and then throw exception
			checkForStop();
			throw new UserError(this, e, "python_scripting.python_runner_error");
		}
	}

	private void processScriptResults(List<IOObject> results, ISeries<Double, Double> series) throws OperatorException {
		// The script must return one object per port, static ones included. For example, with the
		// two static ports plus one dynamic port it must return three objects.
		if (results.size() != getOutputPorts().getNumberOfPorts()) {
			throw new UserError(this, "python_scripting.mismatching_outputs",
					getOutputPorts().getNumberOfPorts(), results.size());
		}

		try {
			// Result 0 must be a PythonNativeObject; a different type raises ClassCastException,
			// which becomes an invalid-result UserError.
			PythonNativeObject model = (PythonNativeObject) results.get(0);
			String descriptionText = extractDescriptionText(results.get(1));
			// The whole model file is read into memory and carried by the forecast as bytes.
			byte[] modelBytes = Files.readAllBytes(model.getFile().toPath());

			// Wrap the trained model into a forecast
			PythonForecast forecast = new PythonForecast(getDeclaration().getName(), descriptionText, getScript(),
					modelBytes, this);
			// The forecast is registered as the wrapper before the model is delivered.
			setWrapper(forecast);
			PythonForecastModel forecastModel = new PythonForecastModel(forecast, series, this.getIndicesParameter());
			modelOutput.deliver(forecastModel);
		} catch (ClassCastException | IOException e) {
			throw new UserError(this, e, "python_scripting.invalid_training_result_type");
		}

		// Runs only after the model has been delivered without error.
		deliverDynamicOutputs(results);
	}

	private String extractDescriptionText(IOObject descriptionObj) {
		if (descriptionObj instanceof ExampleSet) {
			// Both branches return the first value of the description column: the ExampleSet
			// mapping is read at index 0, the table dictionary at index 1.
			return ((ExampleSet) descriptionObj).getAttributes().get("description").getMapping().mapIndex(0);
		} else if (descriptionObj instanceof IOTable) {
			return ((IOTable) descriptionObj)
					.getTable()
					.column("description")
					.getDictionary()
					.get(1);
		}
		throw new IllegalArgumentException(
				"Unsupported type for description: " + descriptionObj.getClass());
	}

	private void deliverDynamicOutputs(List<IOObject> results) {
		OutputPorts outputs = getOutputPorts();
		// Starts at the static output count, which is two. Results 0 and 1, the model and the
		// description, are therefore not sent to ports here, and result i goes to port i for each
		// dynamic port.
		for (int i = getStaticOutputPorts().size(); i < outputs.getNumberOfPorts(); i++) {
			OutputPort port = outputs.getPortByIndex(i);
			port.deliver(results.get(i));
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		// Helper parameters are listed first, followed by those of the superclass.
		List<ParameterType> types = tableTimeSeriesHelper.getParameterTypes(new ArrayList<>());
		types.addAll(super.getParameterTypes());
		return types;
	}


	@Override
	public String getDefaultDeclaration() {
		return DECLARATION_TEMPLATE;
	}


	@Override
	public String getDefaultScript() {
		return SCRIPT_TEMPLATE;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	private String getTrainingScript() throws UndefinedParameterError {
		// The entrypoint is appended after the user script, so it can call the functions the
		// script defines.
		return getScript() + ENTRYPOINT;
	}

	/**
	 * Creates the time series helper for this operator by means of a local
	 * {@link TableTimeSeriesOperator} subclass.
	 */
	private TableTimeSeriesHelper<Operator, ISeries<Double, Double>> initializeTimeSeriesHelper(
			final OperatorDescription description) throws WrongConfiguredHelperException {
		// Local operator subclass whose only use is to have TableTimeSeriesOperator's construction
		// build the helper; the instance is discarded once the helper is taken.
		class PythonForecasterTableTimeSeriesOperator extends TableTimeSeriesOperator<ISeries<Double, Double>> {

			PythonForecasterTableTimeSeriesOperator(final OperatorDescription description)
					throws WrongConfiguredHelperException {
				super(description);
			}

			public TableTimeSeriesHelper<Operator, ISeries<Double, Double>> getTableTimeSeriesHelper() {
				return tableTimeSeriesHelper;
			}

			@Override
			protected TableTimeSeriesHelper<Operator, ISeries<Double, Double>> initTableTimeSeriesOperator()
					throws WrongConfiguredHelperException {
				TimeSeriesHelperBuilder<Operator, ISeries<Double, Double>> builder =
						new TimeSeriesHelperBuilder<>(PythonForecaster.this);
				// Indices are optional and mixed value types are allowed, which is why
				// extractIndexTable has to handle both cases.
				return builder.asInputPortOperator(INPUT_PORT_EXAMPLE_SET)
						.setIndiceHandling(getIndicesHandling())
						.setValuesType(getAllowedValuesType())
						.build();
			}

			@Override
			protected TableTimeSeriesHelper.IndicesHandling getIndicesHandling() {
				return TableTimeSeriesHelper.IndicesHandling.OPTIONAL_INDICES;
			}

			@Override
			protected SeriesBuilder.ValuesType getAllowedValuesType() {
				return SeriesBuilder.ValuesType.MIXED;
			}
		}
		return new PythonForecasterTableTimeSeriesOperator(description).getTableTimeSeriesHelper();
	}

	/**
	 * Sets the transformations of this operator.
	 *
	 * @throws WrongConfiguredHelperException
	 * 	if this operator's definition misses something
	 */
	private void setupTransformer() throws WrongConfiguredHelperException {
		InputPort exampleSetInputPort = tableTimeSeriesHelper.getTableInputPort();
		// Adds the helper's empty input check, declares that the model port produces a
		// PythonForecastModel, and passes the input metadata through to the original port.
		tableTimeSeriesHelper.addEmptyInputCheck();
		getTransformer().addGenerationRule(modelOutput, PythonForecastModel.class);
		getTransformer().addRule(new PassThroughRule(exampleSetInputPort, dataOut, false));
	}

	private static String loadEntrypointScript() {
		return ConfigurationTools.loadTextFile("scripts/forecaster_train_entrypoint.py");
	}

	private static String loadDeclarationTemplate() {
		return ConfigurationTools.loadTextFile("scripts/forecaster_declaration_template.json");
	}

	private static String loadScriptTemplate() {
		return ConfigurationTools.loadTextFile("scripts/forecaster_definition_template.py");
	}

	public static Set<String> getStaticParameters() {
		// Extends the base operator's static parameter names with the time series settings and the
		// two JSON keys.
		Set<String> staticParameters = new HashSet<>(PythonOperator.getStaticParameters());
		staticParameters.addAll(Arrays.asList(
				"time_series_attribute",
				"has_indices",
				"indices_attribute",
				PARAMETER_INDEX_NAME,
				PARAMETER_SERIES_NAME,
				"sort_time_series"));
		return staticParameters;
	}

	public static Set<String> getStaticInputPorts() {
		// A new set is returned on each call; its size sets the static input port count passed to
		// the superclass constructor.
		return new HashSet<>(List.of(INPUT_PORT_EXAMPLE_SET));
	}

	public static Set<String> getStaticOutputPorts() {
		// Contains two names, matching the two ports created in the field initializers;
		// deliverDynamicOutputs also starts counting from this size.
		return new HashSet<>(Arrays.asList(OUTPUT_PORT_MODEL, OUTPUT_PORT_ORIGINAL));
	}
}
