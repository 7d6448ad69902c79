/*
 * Trains a model by running the operator's Python script with a fixed training entrypoint
 * appended, then wraps the model the script returns as a PythonModel. doWork reloads the
 * declaration, validates the input, and calls learn. learn splits the input into feature and label
 * sets, runs the script with those sets, any extra port inputs and the parameters as JSON, and
 * then builds the wrapper. The declaration controls whether training is supervised (the NO_LABEL
 * capability) and whether special attributes are dropped. Script outputs past the model and
 * example set outputs go to dynamic output ports in index order.
 */
package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.Tools;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.definition.OperatorDeclaration;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonNativeObject;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonScriptingOperator;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.CapabilityCheck;
import com.solrevex.operator.learner.Learner;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.operator.ports.metadata.GeneratePredictionModelTransformationRule;
import com.solrevex.operator.ports.metadata.LearnerPrecondition;
import com.solrevex.operator.ports.metadata.PassThroughRule;
import com.solrevex.parameter.UndefinedParameterError;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A {@link Learner} implementation that uses python to train a model. The {@link PythonModel} keeps a copy of the
 * operator script.
 */
public class PythonLearner extends PythonOperator implements Learner {

    /**
     * The type of this operator.
     */
    public static final String TYPE = "learner";

    /**
     * Only one of these is used per run; getTrainingScript appends it after the user script,
     * picking the unsupervised one when the declaration lists the NO_LABEL capability.
     */
    private static final String SUPERVISED_TRAINING_ENTRYPOINT = loadEntrypointScript("scripts/supervised_learning_entrypoint.py");
    private static final String UNSUPERVISED_TRAINING_ENTRYPOINT = loadEntrypointScript("scripts/unsupervised_learning_entrypoint.py");
    /**
     * These templates are returned as the default declaration and default script.
     */
    private static final String DECLARATION_TEMPLATE = loadTemplate("scripts/learner_declaration_template.json");
    private static final String SCRIPT_TEMPLATE = loadTemplate("scripts/learner_definition_template.py");

    private static final String INPUT_TRAINING_SET_NAME = "training set";
    private static final String OUTPUT_MODEL_NAME = "model";
    private static final String OUTPUT_EXAMPLE_SET_NAME = "example set";

    /**
     * Only the sizes of these sets are used in this class, so the HashSet's iteration order does
     * not matter here.
     */
    private static final Set<String> STATIC_INPUT_PORTS = Collections.singleton(INPUT_TRAINING_SET_NAME);
    private static final Set<String> STATIC_OUTPUT_PORTS = new HashSet<>(Arrays.asList(OUTPUT_MODEL_NAME, OUTPUT_EXAMPLE_SET_NAME));

    /**
     * These counts, 1 and 2, are given to the superclass constructor and mark where the dynamic
     * inputs and outputs begin.
     */
    private static final int NUMBER_OF_STATIC_INPUT_PORTS = STATIC_INPUT_PORTS.size();
    private static final int NUMBER_OF_STATIC_OUTPUT_PORTS = STATIC_OUTPUT_PORTS.size();

    /**
     * Field initializers run after the superclass constructor and before initializeOperator, so
     * these ports exist when preconditions and transformation rules are attached to them.
     */
    private final InputPort dataInput = getInputPorts().createPort(INPUT_TRAINING_SET_NAME);
    private final OutputPort modelOutput = getOutputPorts().createPort(OUTPUT_MODEL_NAME);
    private final OutputPort dataOutput = getOutputPorts().createPort(OUTPUT_EXAMPLE_SET_NAME);

    /**
     * Default SolreVex operator constructor of the {@link PythonLearner}.
     *
     * @param description the operator description
     */
    public PythonLearner(OperatorDescription description) {
        this(description, true);
    }

    /**
     * Helper-constructor of the {@link PythonLearner}. Allows to decide, whether the declaration should be
     * reloaded or not.
     *
     * @param description the operator description
     * @param reloadDeclaration true if declaration is to be reloaded
     */
    public PythonLearner(OperatorDescription description, boolean reloadDeclaration) {
        super(description, true, NUMBER_OF_STATIC_INPUT_PORTS, NUMBER_OF_STATIC_OUTPUT_PORTS);

        initializeOperator(reloadDeclaration);
    }

    /**
     * Secondary constructor of the {@link PythonLearner}. Provides an instance of the
     * {@link PythonLearner} with immutable declaration and script.
     *
     * @param description the operator description
     * @param declaration a JSON string
     * @param definition a script
     */
    protected PythonLearner(OperatorDescription description, String declaration, String definition) {
        // Passing false skips tryReloadDeclaration, so the supplied declaration and script set by
        // setImmutable are not replaced by one read during construction.
        this(description, false);

        setImmutable(declaration, definition);
    }

    @Override
    public OperatorVersion[] getIncompatibleVersionChanges() {
        // The parent's incompatible versions are kept, and the two scripting-operator versions are
        // added so processes saved before them keep their older behaviour.
        List<OperatorVersion> versions = new ArrayList<>(Arrays.asList(super.getIncompatibleVersionChanges()));
        versions.add(PythonScriptingOperator.VERSION_HDF5_DATE_TIME_BUG);
        versions.add(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);
        return versions.toArray(new OperatorVersion[0]);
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

    /**
     * Returns the names of all input ports that are always part of operators of this type.
     *
     * @return the set of input port names
     */
    public static Set<String> getStaticInputPorts() {
        return STATIC_INPUT_PORTS;
    }

    /**
     * Returns the names of all output ports that are always part of operators of this type.
     *
     * @return the set of output port names
     */
    public static Set<String> getStaticOutputPorts() {
        return STATIC_OUTPUT_PORTS;
    }

    @Override
    public void doWork() throws OperatorException {
        // The input is fetched outside the try block, so a missing input fails as an operator
        // error. Only IOException is caught and reported as a JSON loading failure. Any other
        // OperatorException propagates unchanged.
        ExampleSet data = dataInput.getData(ExampleSet.class);
        try {
            // The declaration must be reloaded first because validation and learn read its
            // capabilities and drop-special flag.
            reloadDeclaration();
            validateInputData(data);
            Model model = learn(data);
            modelOutput.deliver(model);
            // The input object is passed through as it was received; learn works on clones of it.
            dataOutput.deliver(data);
        } catch (IOException e) {
            throw new UserError(this, e, "python_scripting.loading_json_failed");
        }
    }

    @Override
    public Model learn(ExampleSet data) throws OperatorException {
        // The script inputs are ordered as feature set, label set (supervised only), dynamic
        // inputs, then parameters. With one extra input port, a supervised run sends four objects
        // and an unsupervised run sends three.
        boolean unsupervised = isUnsupervisedLearning();
        ExampleSet featureSet = prepareFeatureSet(data, unsupervised);
        ExampleSet labelSet = unsupervised ? null : prepareLabelSet(data);
        ExampleSet trainingSet = prepareTrainingSet(featureSet, labelSet, unsupervised);
        // The parameters go to the script as a JSON file object and are always the last input.
        BufferedFileObject parameters = new BufferedFileObject(compileParametersAsJson());
        ScriptRunner runner = createScriptRunner(unsupervised);
        List<IOObject> dynamicInputs = prepareDynamicInputs(runner);
        List<IOObject> inputs = prepareScriptInputs(featureSet, labelSet, dynamicInputs, parameters, unsupervised);
        List<IOObject> results = executeScript(runner, inputs);
        return wrapModel(trainingSet, results);
    }

    private void validateInputData(ExampleSet data) throws OperatorException {
        // An unsupervised learner accepts data without a label, so only supervised learning
        // requires one.
        if (!isUnsupervisedLearning()) {
            Tools.isLabelled(data);
        }
        Tools.isNonEmpty(data);
        Tools.hasRegularAttributes(data);
        new CapabilityCheck(this, false).checkLearnerCapabilities(this, data);
    }

    /**
     * A learner is unsupervised exactly when its declaration lists the NO_LABEL capability. A
     * missing declaration or capability list counts as supervised.
     */
    private boolean isUnsupervisedLearning() {
        return supportsCapability(OperatorCapability.NO_LABEL);
    }

    private ExampleSet prepareFeatureSet(ExampleSet data, boolean unsupervised) {
        ExampleSet featureSet = (ExampleSet) data.clone();
        Attributes featureAttributes = featureSet.getAttributes();
        OperatorDeclaration declaration = getDeclaration();

        // Without a label requirement, drop-special removes every special attribute, including a
        // label if present.
        if (unsupervised) {
            if (declaration.isDropSpecial()) {
                featureAttributes.clearSpecial();
            }
        } else {
            // In supervised mode the label is always removed from the features, because it is sent
            // separately in the label set.
            Attribute labelAttribute = featureAttributes.getLabel();
            if (labelAttribute != null) {
                featureAttributes.remove(labelAttribute);
            }
            if (declaration.isDropSpecial()) {
                // Attributes are collected first and removed afterwards, so the attribute
                // collection is not changed while it is being iterated.
                Iterator<AttributeRole> iterator = featureAttributes.allAttributeRoles();
                List<Attribute> attributesToRemove = new ArrayList<>();
                while (iterator.hasNext()) {
                    AttributeRole role = iterator.next();
                    if (role.isSpecial() && !Attributes.LABEL_NAME.equals(role.getSpecialName())) {
                        attributesToRemove.add(role.getAttribute());
                    }
                }
                for (Attribute attribute : attributesToRemove) {
                    featureAttributes.remove(attribute);
                }
            }
        }

        return featureSet;
    }

    /**
     * Keeps only the attribute whose role is the label. Regular attributes have no special name
     * and are removed; calling equals on the constant handles that null name. Example: regular a
     * and b, an id, and label y leave just y.
     */
    private ExampleSet prepareLabelSet(ExampleSet data) {
        ExampleSet labelSet = (ExampleSet) data.clone();
        Attributes labelAttributes = labelSet.getAttributes();
        Iterator<AttributeRole> iterator = labelAttributes.allAttributeRoles();
        List<Attribute> attributesToRemove = new ArrayList<>();
        while (iterator.hasNext()) {
            AttributeRole role = iterator.next();
            if (!Attributes.LABEL_NAME.equals(role.getSpecialName())) {
                attributesToRemove.add(role.getAttribute());
            }
        }
        for (Attribute attribute : attributesToRemove) {
            labelAttributes.remove(attribute);
        }
        return labelSet;
    }

    /**
     * Gives the PythonModel the attributes the model saw: the features plus the label. With
     * regular a and b, id, label y and drop-special on, the features are a and b and the training
     * set is a, b and y. Unsupervised runs reuse the feature set as it is.
     */
    private ExampleSet prepareTrainingSet(ExampleSet featureSet, ExampleSet labelSet, boolean unsupervised) {
        if (unsupervised) {
            return featureSet;
        }
        ExampleSet trainingSet = (ExampleSet) featureSet.clone();
        Attributes labelAttributes = labelSet.getAttributes();
        // validateInputData has already required a label in supervised mode, so the label role
        // taken from the label set exists here.
        trainingSet.getAttributes().add(labelAttributes.getRole(labelAttributes.getLabel()));
        return trainingSet;
    }

    private ScriptRunner createScriptRunner(boolean unsupervised) throws UserError {
        // Arrow serialization is used only when the compatibility level is above the Arrow
        // version. Processes at or below that level keep the older data exchange.
        boolean useArrowSerialization = getCompatibilityLevel().isAbove(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);
        String trainingScript = getTrainingScript(unsupervised);
        return EnvironmentTools.getScriptRunner(this, trainingScript, null, false, useArrowSerialization);
    }

    private List<IOObject> prepareDynamicInputs(ScriptRunner runner) throws OperatorException {
        // The first port's object belongs to the training-set port, which learn sends in prepared
        // form, so it is skipped and only the extra ports remain.
        List<IOObject> dynamicInputs = checkInputTypes(runner).stream()
                .skip(NUMBER_OF_STATIC_INPUT_PORTS)
                .collect(Collectors.toList());
        checkExampleSet(dynamicInputs);
        return dynamicInputs;
    }

    private List<IOObject> prepareScriptInputs(ExampleSet featureSet, ExampleSet labelSet, List<IOObject> dynamicInputs, BufferedFileObject parameters, boolean unsupervised) {
        List<IOObject> inputs = new ArrayList<>();
        inputs.add(featureSet);
        if (!unsupervised) {
            inputs.add(labelSet);
        }
        inputs.addAll(dynamicInputs);
        inputs.add(parameters);
        return inputs;
    }

    private List<IOObject> executeScript(ScriptRunner runner, List<IOObject> inputs) throws OperatorException {
        // The script must return one object per output port, including the model and example set
        // ports. With two extra outputs it must return four.
        int nOutputs = getOutputPorts().getNumberOfPorts();
        try {
            List<IOObject> results = runner.run(inputs, nOutputs);
            if (results.size() != nOutputs) {
                throw new UserError(this, "python_scripting.mismatching_outputs", nOutputs, results.size());
            }
            return results;
        } catch (Exception e) {
            // A pending stop request gets the chance to surface first, before the failure is
            // reported as a runner error.
            checkForStop();
            throw new UserError(this, e, "python_scripting.python_runner_error");
        }
    }

    private PythonModel wrapModel(ExampleSet trainingSet, List<IOObject> results) throws OperatorException {
        try {
            // Result 0 must be the native Python object holding the serialized model, and result 1
            // must hold the description. A wrong type at index 0 causes a ClassCastException,
            // which is reported as a wrapping failure.
            PythonNativeObject model = (PythonNativeObject) results.get(0);
            String descriptionText = extractDescriptionText(results.get(1));
            byte[] modelBytes = Files.readAllBytes(model.getFile().toPath());
            // The wrapper stores the operator script from getScript, not the training script with
            // the entrypoint appended.
            PythonModel wrapper = new PythonModel(getDeclaration().getName(), descriptionText, getScript(), modelBytes, trainingSet, this);
            setWrapper(wrapper);
            deliverDynamicOutputs(results);
            return wrapper;
        } catch (ClassCastException | IOException e) {
            throw new UserError(this, e, "python_scripting.failed_to_wrap_model");
        }
    }

    /**
     * The text is read from a column named description. For an ExampleSet it is mapping index 0,
     * and for an IOTable it is dictionary index 1. Any other type throws IllegalArgumentException,
     * which wrapModel does not catch.
     */
    private String extractDescriptionText(IOObject descriptionObj) {
        if (descriptionObj instanceof ExampleSet) {
            return ((ExampleSet) descriptionObj).getAttributes().get("description").getMapping().mapIndex(0);
        } else if (descriptionObj instanceof IOTable) {
            return ((IOTable) descriptionObj).getTable().column("description").getDictionary().get(1);
        } else {
            throw new IllegalArgumentException("Unsupported type for description: " + descriptionObj.getClass());
        }
    }

    private void deliverDynamicOutputs(List<IOObject> results) {
        OutputPorts outputs = getOutputPorts();
        // Result indices match port indices. Results 0 and 1 are used by wrapModel and the example
        // set output, so with four ports, results 2 and 3 go to ports 2 and 3.
        for (int i = NUMBER_OF_STATIC_OUTPUT_PORTS; i < outputs.getNumberOfPorts(); i++) {
            OutputPort port = outputs.getPortByIndex(i);
            port.deliver(results.get(i));
        }
    }

    @Override
    public boolean shouldEstimatePerformance() {
        return false;
    }

    @Override
    public PerformanceVector getEstimatedPerformance() throws OperatorException {
        throw new UserError(this, 912, new Object[]{getName(), "estimation of performance not supported."});
    }

    @Override
    public boolean shouldCalculateWeights() {
        return false;
    }

    @Override
    public AttributeWeights getWeights(ExampleSet exampleSet) throws OperatorException {
        throw new UserError(this, 912, new Object[]{getName(), "computation of weights not supported."});
    }

    @Override
    public boolean supportsCapability(OperatorCapability capability) {
        OperatorDeclaration declaration = getDeclaration();
        // Capabilities are matched by their description strings as listed in the declaration, and
        // any null gives false.
        if (declaration != null && declaration.getCapabilities() != null && capability != null) {
            return declaration.getCapabilities().contains(capability.getDescription());
        } else {
            return false;
        }
    }

    private String getTrainingScript(boolean unsupervised) throws UndefinedParameterError {
        // The entrypoint text goes after the user script, so it can use whatever the user script
        // defines.
        return getScript() + (unsupervised ? UNSUPERVISED_TRAINING_ENTRYPOINT : SUPERVISED_TRAINING_ENTRYPOINT);
    }

    /**
     * Utility method to initialize the operator by adding preconditions, etc.
     *
     * @param reloadDeclaration <code>true</code> if declaration shall be reloaded
     */
    private void initializeOperator(boolean reloadDeclaration) {
        // The precondition checks the training input during metadata checks. The rules declare a
        // PythonModel on the model port and pass the input's metadata to the example set port.
        dataInput.addPrecondition(new LearnerPrecondition(this, dataInput));
        getTransformer().addRule(new GeneratePredictionModelTransformationRule(dataInput, modelOutput, PythonModel.class));
        getTransformer().addRule(new PassThroughRule(dataInput, dataOutput, false));
        if (reloadDeclaration) {
            tryReloadDeclaration();
        }
    }

    /**
     * Both loaders read the same way; they are kept separate only by purpose.
     */
    private static String loadEntrypointScript(String filePath) {
        return ConfigurationTools.loadTextFile(filePath);
    }

    private static String loadTemplate(String filePath) {
        return ConfigurationTools.loadTextFile(filePath);
    }
}
