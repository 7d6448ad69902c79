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
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.model.EnvironmentReference;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonNativeObject;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonScriptingOperator;
import com.solrevex.operator.DummyOperator;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.WrapperOperatorRuntimeException;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.forecast.ForecastModel;
import com.solrevex.timeseriesanalysis.tools.SeriesUtils;
import com.solrevex.tools.OperatorService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Custom implementation of ForecastModel for Python-based forecasting using Belt.
 * <p>
 * This class extends ForecastModel to provide a Python-based forecasting implementation. It integrates with the
 * `ScriptRunner` to execute Python scripts for forecasting. The class supports `EnvironmentReference` to handle
 * different Python environments and package managers.
 * </p>
 */
public class PythonForecast extends ForecastModel<Double, Double> implements EnvironmentReference {

    private static final long serialVersionUID = -6649151276866127156L;
    /**
     * Loaded once when the class initialises and shared by every instance. getApplicationScript
     * appends it after the model's own script.
     */
    private static final String ENTRYPOINT = loadEntrypointScript();
    private final String name;
    private final String description;
    private final String script;
    private final byte[] payload;
    private boolean defaultPython = true;
    private String packageManager = null;
    private String environment = null;
    /**
     * Transient, so it is null after deserialisation. getOperatorOrDummy then substitutes a dummy
     * operator for runner creation and compatibility checks.
     */
    private transient Operator operator = null;

    /**
     * Default constructor creating an empty model.
     */
    public PythonForecast() {
        this.name = "";
        this.description = "";
        this.script = "";
        this.payload = null;
    }

    /**
     * Constructor for creating a PythonForecast instance with the provided parameters.
     *
     * @param name         the name of the model
     * @param description  the description of the model
     * @param script       the script used for this model
     * @param payload      the payload of the model
     * @param operator     the operator creating the model
     */
    protected PythonForecast(String name, String description, String script, byte[] payload, Operator operator) {
        this.name = name;
        this.description = description;
        this.script = script;
        this.payload = payload;
        this.operator = operator;
    }

    /**
     * Loads the entry point script for Python execution.
     *
     * @return the entry point script
     */
    private static String loadEntrypointScript() {
        return ConfigurationTools.loadTextFile("scripts/forecaster_entrypoint.py");
    }

    @Override
    protected SeriesValues<Double> forecastValues(IndexDimension<Double> indexDimension, SeriesValues<Double> seriesValues, String forecastSeriesName) {
        try {
            ScriptRunner runner = createScriptRunner();
            List<IOObject> results = executeScript(runner);

            // Only the first returned object is read. An empty result list raises
            // IndexOutOfBoundsException, which the generic catch below wraps as a UserError.
            List<Double> forecastResults = extractForecastResults(results.get(0));
            return SeriesUtils.createSeriesValues(forecastResults, SeriesBuilder.ValuesType.REAL, forecastSeriesName);
        } catch (OperatorException e) {
            throw new WrapperOperatorRuntimeException(e);
        } catch (Exception e) {
            throw new WrapperOperatorRuntimeException(new UserError(operator, e, "python_scripting.python_runner_error"));
        }
    }

    /**
     * Creates a ScriptRunner for executing the Python script.
     *
     * @return a configured ScriptRunner
     * @throws OperatorException if the ScriptRunner cannot be created
     */
    private ScriptRunner createScriptRunner() throws OperatorException {
        Operator op = getOperatorOrDummy();
        // Arrow serialisation is chosen only when the operator's compatibility level is above the
        // Arrow version. Without a real operator, the dummy operator's level decides.
        boolean useArrowSerialization = op.getCompatibilityLevel()
                .isAbove(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);

        return EnvironmentTools.getScriptRunner(op, this, getApplicationScript(), null, false, useArrowSerialization);
    }

    /**
     * Executes the Python script with the provided inputs and returns the output.
     *
     * @param runner the ScriptRunner to use
     * @return the list of IOObjects returned by the Python script
     * @throws OperatorException if the script cannot be executed
     * @throws IOException if there is an I/O error
     */
    private List<IOObject> executeScript(ScriptRunner runner) throws OperatorException, IOException {
        Context context = ContextAdapter.adapt(new SequentialConcurrencyContext());
        Table horizonTable = createHorizonTable(context);

        // Try-with-resources closes the sentinel and the payload stream whether the run succeeds,
        // fails or is cancelled. The sentinel cancels the runner through runner::cancel.
        try (OperatorSentinel.Sentinel sentinel = OperatorSentinel.scheduleSentinel(null, runner::cancel);
             InputStream payloadStream = new ByteArrayInputStream(payload)) {

            PythonNativeObject model = new PythonNativeObject(payloadStream);
            // Input order matters: the pickled model comes first and the horizon table second,
            // matching what the entrypoint receives.
            return runner.run(Arrays.asList(model, BeltConverter.convertSequentially(new IOTable(horizonTable))), 1);
        }
    }

    /**
     * Creates a table with the forecast horizon.
     *
     * @param context the execution context
     * @return the table containing the forecast horizon
     */
    private Table createHorizonTable(Context context) {
        // The horizon is passed as a one-row, one-column table. For example, a horizon of 12 gives
        // a single row with "Value" = 12.0.
        NumericBuffer buffer = Buffers.realBuffer(1);
        buffer.set(0, forecastHorizon);

        return Builders.newTableBuilder(1)
                .add("Value", buffer.toColumn())
                .build(context);
    }

    /**
     * Extracts the forecast results from the predictionSet IOObject.
     *
     * @param predictionSet the predictionSet IOObject returned from the Python script
     * @return a list of forecast results
     */
    private List<Double> extractForecastResults(IOObject predictionSet) {
        if (predictionSet instanceof ExampleSet) {
            return extractFromExampleSet((ExampleSet) predictionSet);
        } else if (predictionSet instanceof IOTable) {
            return extractFromIOTable((IOTable) predictionSet);
        }
        // A null result fails here with NullPointerException, because neither instanceof check
        // matches null.
        throw new IllegalArgumentException("Unsupported type for predictionSet: " + predictionSet.getClass());
    }

    /**
     * Extracts the forecast results from an ExampleSet.
     *
     * @param exampleSet the ExampleSet returned from the Python script
     * @return a list of forecast results
     */
    private List<Double> extractFromExampleSet(ExampleSet exampleSet) {
        // The column is taken by position 0 of the underlying example table, not by role or name.
        // Values keep the example set's row order.
        Attribute attribute = exampleSet.getExampleTable().getAttribute(0);
        List<Double> result = new ArrayList<>();
        for (Example example : exampleSet) {
            result.add(example.getValue(attribute));
        }
        return result;
    }

    /**
     * Extracts the forecast results from an IOTable.
     *
     * @param ioTable the IOTable returned from the Python script
     * @return a list of forecast results
     */
    private List<Double> extractFromIOTable(IOTable ioTable) {
        Table table = ioTable.getTable();
        Column column = table.column(0);
        // The array has exactly one slot per table row, so the forecast length equals the number
        // of rows the script returned.
        double[] values = new double[table.height()];
        column.fill(values, 0);
        return Arrays.stream(values).boxed().collect(Collectors.toList());
    }

    @Override
    public ForecastModel<Double, Double> copy() {
        // The copy shares the same payload array and operator reference with this instance. The
        // environment settings are copied separately because the constructor does not take them.
        PythonForecast model = new PythonForecast(name, description, script, payload, operator);
        model.setDefaultPython(this.isDefaultPython());
        model.setPackageManager(this.getPackageManager());
        model.setEnvironment(this.getEnvironment());
        return model;
    }

    @Override
    public String getName() {
        // Fixed display name; the name field does not affect it.
        return "Python Forecast Model";
    }

    public String getApplicationScript() {
        // The model script comes first so that its definitions exist before the entrypoint code
        // runs.
        return script + ENTRYPOINT;
    }

    @Override
    public boolean isDefaultPython() {
        return defaultPython;
    }

    @Override
    public void setDefaultPython(boolean defaultPython) {
        this.defaultPython = defaultPython;
    }

    @Override
    public String getPackageManager() {
        return packageManager;
    }

    @Override
    public void setPackageManager(String packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    @Override
    public Operator getOperatorOrDummy() {
        if (operator != null) {
            return operator;
        } else {
            try {
                // Without an operator, a new dummy operator is created on every call. Creation
                // failure is treated as impossible and surfaces as an AssertionError.
                return OperatorService.createOperator(DummyOperator.class);
            } catch (OperatorCreationException e) {
                throw new AssertionError("Failed to instantiate dummy operator.");
            }
        }
    }

    @Override
    public String toString() {
        return "Python Forecast Model";
    }
}
