package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.Tools;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.definition.OperatorDeclaration;
import com.solrevex.extension.pythonscripting.model.EnvironmentReference;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.Ports;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.LogService;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * The base of the operators that run a user's Python script: the script and the JSON declaration of the operator
 * (its name, capabilities, parameters and further ports) are parameters, unless a generated subclass fixes them with
 * {@link #setImmutable}. The ports that the declaration names follow the static ports of the subclass.
 */
public abstract class PythonOperator extends Operator {

    /**
     * The parameter holding the JSON declaration.
     */
    public static final String PARAMETER_DECLARATION = "declaration";

    /**
     * The parameter holding the script.
     */
    public static final String PARAMETER_SCRIPT = "script";

    /**
     * Whether the default Python runs the script.
     */
    public static final String PARAMETER_USE_DEFAULT_PYTHON = "use_default_python";

    /**
     * The package manager of the environment that runs the script otherwise.
     */
    public static final String PARAMETER_PACKAGE_MANAGER = "package_manager";

    /**
     * The environment that runs the script otherwise.
     */
    public static final String PARAMETER_ENVIRONMENT = "environment";

    private final int numberOfStaticInputs;
    private final int numberOfStaticOutputs;
    private OperatorDeclaration declaration;
    private String immutableDeclaration;
    private String immutableScript;

    /**
     * @param description the operator description
     * @param unused always {@code true}
     * @param numberOfStaticInputs the number of input ports the subclass creates itself
     * @param numberOfStaticOutputs the number of output ports the subclass creates itself
     */
    protected PythonOperator(OperatorDescription description, boolean unused, int numberOfStaticInputs, int numberOfStaticOutputs) {
        super(description);
        this.numberOfStaticInputs = numberOfStaticInputs;
        this.numberOfStaticOutputs = numberOfStaticOutputs;
    }

    /**
     * @return the JSON declaration of a new operator of this type
     */
    public abstract String getDefaultDeclaration();

    /**
     * @return the script of a new operator of this type
     */
    public abstract String getDefaultScript();

    /**
     * @return the type of this operator, e.g. "learner"
     */
    public abstract String getType();

    /**
     * @return the names of the parameters that every Python operator has, beside the declared ones
     */
    public static Set<String> getStaticParameters() {
        return new HashSet<>(Arrays.asList(PARAMETER_DECLARATION, PARAMETER_SCRIPT, PARAMETER_USE_DEFAULT_PYTHON,
                PARAMETER_PACKAGE_MANAGER, PARAMETER_ENVIRONMENT));
    }

    /**
     * Fixes the declaration and the script, for operators generated from them; they are no parameters then.
     *
     * @param declaration the JSON declaration
     * @param script the script
     */
    protected void setImmutable(String declaration, String script) {
        immutableDeclaration = declaration;
        immutableScript = script;
        tryReloadDeclaration();
    }

    /**
     * @return the declaration, {@code null} if it was never read successfully
     */
    public OperatorDeclaration getDeclaration() {
        return declaration;
    }

    /**
     * @return the script
     * @throws UndefinedParameterError if there is none
     */
    public String getScript() throws UndefinedParameterError {
        return immutableScript != null ? immutableScript : getParameterAsString(PARAMETER_SCRIPT);
    }

    /**
     * Reads the declaration again and makes the declared ports follow the static ones.
     *
     * @throws IOException if the declaration cannot be read
     */
    public void reloadDeclaration() throws IOException {
        String json;
        try {
            json = immutableDeclaration != null ? immutableDeclaration : getParameterAsString(PARAMETER_DECLARATION);
        } catch (UndefinedParameterError e) {
            throw new IOException(e.getMessage(), e);
        }
        declaration = ConfigurationTools.readOperatorDeclaration(json);
        updatePorts(getInputPorts(), numberOfStaticInputs, declaration.getInputs());
        updatePorts(getOutputPorts(), numberOfStaticOutputs, declaration.getOutputs());
    }

    /**
     * Reads the declaration again like {@link #reloadDeclaration()}, but only logs a failure.
     */
    public void tryReloadDeclaration() {
        try {
            reloadDeclaration();
        } catch (IOException e) {
            LogService.getRoot().log(Level.WARNING, "Failed to read the declaration of " + getName() + ": " + e.getMessage());
        }
    }

    private static <T extends Port> void updatePorts(Ports<T> ports, int numberOfStaticPorts, List<String> names) {
        List<String> current = new ArrayList<>();
        for (int i = numberOfStaticPorts; i < ports.getNumberOfPorts(); i++) {
            current.add(ports.getPortByIndex(i).getName());
        }
        if (current.equals(names)) {
            return;
        }
        while (ports.getNumberOfPorts() > numberOfStaticPorts) {
            ports.removePort(ports.getPortByIndex(numberOfStaticPorts));
        }
        for (String name : names) {
            ports.createPort(name);
        }
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        if (immutableDeclaration == null) {
            types.add(new ParameterTypeString(PARAMETER_DECLARATION, "The JSON declaration of the operator.", getDefaultDeclaration()));
            types.add(new ParameterTypeString(PARAMETER_SCRIPT, "The Python script.", getDefaultScript()));
        }
        types.add(new ParameterTypeBoolean(PARAMETER_USE_DEFAULT_PYTHON, "Whether the default Python runs the script.", true));
        types.add(new ParameterTypeString(PARAMETER_PACKAGE_MANAGER, "The package manager of the environment.", EnvironmentTools.PACKAGE_MANAGER_VENV));
        types.add(new ParameterTypeString(PARAMETER_ENVIRONMENT, "The environment that runs the script.", null));
        if (declaration != null) {
            for (OperatorDeclaration.Parameter parameter : declaration.getParameters()) {
                types.add(new ParameterTypeString(parameter.getName(), parameter.getDescription(), parameter.getDefaultValue()));
            }
        }
        return types;
    }

    /**
     * Writes the values of the declared parameters as a JSON object, each as its declared type, with the extra
     * pairs as strings.
     *
     * @param extraParameters further pairs
     * @return the UTF-8 bytes of the JSON object
     * @throws OperatorException if a parameter is not set or its value does not fit its type
     */
    public byte[] compileParametersAsJson(ParameterKeyValue... extraParameters) throws OperatorException {
        JSONObject json = new JSONObject();
        if (declaration != null) {
            for (OperatorDeclaration.Parameter parameter : declaration.getParameters()) {
                String value = getParameterAsString(parameter.getName());
                try {
                    switch (parameter.getType()) {
                        case "integer":
                            json.put(parameter.getName(), Long.parseLong(value.trim()));
                            break;
                        case "real":
                            json.put(parameter.getName(), Double.parseDouble(value.trim()));
                            break;
                        case "boolean":
                            json.put(parameter.getName(), Boolean.parseBoolean(value.trim()));
                            break;
                        default:
                            json.put(parameter.getName(), value);
                    }
                } catch (NumberFormatException e) {
                    throw new UserError(this, "python_scripting.invalid_parameter", parameter.getName(), value, parameter.getType());
                }
            }
        }
        for (ParameterKeyValue extra : extraParameters) {
            json.put(extra.getKey(), extra.getValue());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Collects the data of all input ports, the static ones first.
     *
     * @param runner the runner that gets the data
     * @return the data
     * @throws UserError if a port has no data or data the runner cannot handle
     */
    public List<IOObject> checkInputTypes(ScriptRunner runner) throws UserError {
        List<IOObject> data = new ArrayList<>();
        for (int i = 0; i < getInputPorts().getNumberOfPorts(); i++) {
            InputPort port = getInputPorts().getPortByIndex(i);
            IOObject object = port.getData(IOObject.class);
            if (!runner.canHandle(object)) {
                throw new UserError(this, "python_scripting.invalid_input_type", port.getName(), object.getClass().getSimpleName());
            }
            data.add(object);
        }
        return data;
    }

    /**
     * Checks that the example sets among the inputs are not empty.
     *
     * @param inputs the inputs
     * @throws UserError if one is empty
     */
    public void checkExampleSet(List<IOObject> inputs) throws UserError {
        for (IOObject input : inputs) {
            if (input instanceof ExampleSet) {
                Tools.isNonEmpty((ExampleSet) input);
            }
        }
    }

    /**
     * Copies the environment of this operator into the wrapper, so that the same environment runs its script.
     *
     * @param wrapper the model
     * @throws UndefinedParameterError if an environment parameter is not set
     */
    public void setWrapper(EnvironmentReference wrapper) throws UndefinedParameterError {
        boolean defaultPython = getParameterAsBoolean(PARAMETER_USE_DEFAULT_PYTHON);
        wrapper.setDefaultPython(defaultPython);
        if (!defaultPython) {
            wrapper.setPackageManager(getParameterAsString(PARAMETER_PACKAGE_MANAGER));
            wrapper.setEnvironment(getParameterAsString(PARAMETER_ENVIRONMENT));
        }
    }

    /**
     * A further key and value for the parameters JSON.
     */
    public static class ParameterKeyValue {

        private final String key;
        private final String value;

        public ParameterKeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
