package com.solrevex.extension.pythonscripting.model;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.operator.EnvironmentTools;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonNativeObject;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonScriptingOperator;
import com.solrevex.operator.DummyOperator;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.tools.OperatorService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The model of a Python Learner: the pickled Python model object and the script that trained it. Applying the model
 * runs the script again with the application entrypoint, which hands the model and the regular attributes to the
 * script's {@code apply} function; the first column of the table it returns holds the predictions. The model of a
 * learner trained without a label adds them as a prediction attribute, nominal for text and real for numbers.
 */
public class PythonModel extends PredictionModel implements EnvironmentReference {

    private static final String APPLICATION_ENTRYPOINT = ConfigurationTools.loadTextFile("scripts/application_entrypoint.py");

    private final String name;
    private final String description;
    private final String script;
    private final byte[] payload;
    private final boolean labelled;
    private boolean defaultPython = true;
    private String packageManager = null;
    private String environment = null;
    private transient Operator operator = null;

    /**
     * @param name the name of the model
     * @param description the description of the model, as the script gave it
     * @param script the script that trained the model
     * @param payload the pickled Python model object
     * @param trainingSet the example set the model was trained on
     * @param operator the operator creating the model
     */
    public PythonModel(String name, String description, String script, byte[] payload, ExampleSet trainingSet,
                       Operator operator) {
        super(trainingSet);
        this.name = name;
        this.description = description;
        this.script = script;
        this.payload = payload;
        this.labelled = trainingSet.getAttributes().getLabel() != null;
        this.operator = operator;
    }

    @Override
    public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
        return labelled ? super.apply(exampleSet) : performPrediction((ExampleSet) exampleSet.clone(), null);
    }

    @Override
    public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
        Operator operator = getOperatorOrDummy();
        ExampleSet features = (ExampleSet) exampleSet.clone();
        features.getAttributes().clearSpecial();
        boolean useArrowSerialization = operator.getCompatibilityLevel().isAbove(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);
        ScriptRunner runner = EnvironmentTools.getScriptRunner(operator, this, script + APPLICATION_ENTRYPOINT, null, false, useArrowSerialization);
        List<IOObject> results;
        try (InputStream payloadStream = new ByteArrayInputStream(payload)) {
            results = runner.run(Arrays.asList(new PythonNativeObject(payloadStream), features), 1);
        } catch (IOException e) {
            throw new UserError(operator, e, "python_scripting.python_runner_error");
        }
        if (results.size() != 1 || !(results.get(0) instanceof IOTable)) {
            throw new UserError(operator, "python_scripting.mismatching_outputs", 1, results.size());
        }
        Column predictions = ((IOTable) results.get(0)).getTable().column(0);
        if (predictedLabel == null) {
            predictedLabel = new Attribute(Attributes.PREDICTION_NAME, predictions.type().category() != Column.Category.NUMERIC);
            exampleSet.getExampleTable().addAttribute(predictedLabel);
            exampleSet.getAttributes().setSpecialAttribute(predictedLabel, Attributes.PREDICTION_NAME);
        }
        if (predictedLabel.isNominal()) {
            ObjectReader<Object> reader = Readers.objectReader(predictions, Object.class);
            for (Example example : exampleSet) {
                Object value = reader.read();
                example.setValue(predictedLabel, value == null ? Double.NaN : predictedLabel.getMapping().mapString(value.toString()));
            }
        } else {
            NumericReader reader = Readers.numericReader(predictions);
            for (Example example : exampleSet) {
                example.setValue(predictedLabel, reader.read());
            }
        }
        return exampleSet;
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
                return OperatorService.createOperator(DummyOperator.class);
            } catch (OperatorCreationException e) {
                throw new AssertionError("Failed to instantiate dummy operator.");
            }
        }
    }

    @Override
    public String toString() {
        return name + ": " + description;
    }
}
