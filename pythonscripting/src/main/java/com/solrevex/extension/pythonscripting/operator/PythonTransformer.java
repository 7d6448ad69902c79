package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.table.BeltConverter;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonScriptingOperator;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.PassThroughRule;

import java.io.IOException;
import java.util.List;

/**
 * An operator that transforms data with python: the script gets the example set and the declared inputs, and the
 * tables it returns are delivered as example sets, the transformed example set first.
 */
public class PythonTransformer extends PythonOperator {

    /**
     * The type of this operator.
     */
    public static final String TYPE = "transformer";

    private static final String TRANSFORMATION_ENTRYPOINT = ConfigurationTools.loadTextFile("scripts/transformer_entrypoint.py");
    private static final String DECLARATION_TEMPLATE = ConfigurationTools.loadTextFile("scripts/transformer_declaration_template.json");
    private static final String SCRIPT_TEMPLATE = ConfigurationTools.loadTextFile("scripts/transformer_definition_template.py");

    private static final String PORT_EXAMPLE_SET_NAME = "example set";
    private static final int NUMBER_OF_STATIC_INPUT_PORTS = 1;
    private static final int NUMBER_OF_STATIC_OUTPUT_PORTS = 1;

    private final InputPort dataInput = getInputPorts().createPort(PORT_EXAMPLE_SET_NAME);
    private final OutputPort dataOutput = getOutputPorts().createPort(PORT_EXAMPLE_SET_NAME);

    /**
     * Default SolreVex operator constructor of the {@link PythonTransformer}.
     *
     * @param description the operator description
     */
    public PythonTransformer(OperatorDescription description) {
        super(description, true, NUMBER_OF_STATIC_INPUT_PORTS, NUMBER_OF_STATIC_OUTPUT_PORTS);
        getTransformer().addRule(new PassThroughRule(dataInput, dataOutput, false));
        tryReloadDeclaration();
    }

    /**
     * Secondary constructor of the {@link PythonTransformer}. Provides an instance of the
     * {@link PythonTransformer} with immutable declaration and script.
     *
     * @param description the operator description
     * @param declaration a JSON string
     * @param definition a script
     */
    protected PythonTransformer(OperatorDescription description, String declaration, String definition) {
        super(description, true, NUMBER_OF_STATIC_INPUT_PORTS, NUMBER_OF_STATIC_OUTPUT_PORTS);
        getTransformer().addRule(new PassThroughRule(dataInput, dataOutput, false));
        setImmutable(declaration, definition);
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

    @Override
    public void doWork() throws OperatorException {
        try {
            reloadDeclaration();
        } catch (IOException e) {
            throw new UserError(this, e, "python_scripting.loading_json_failed");
        }
        boolean useArrowSerialization = getCompatibilityLevel().isAbove(PythonScriptingOperator.VERSION_ARROW_SERIALIZATION);
        ScriptRunner runner = EnvironmentTools.getScriptRunner(this, getScript() + TRANSFORMATION_ENTRYPOINT, null, false, useArrowSerialization);
        List<IOObject> inputs = checkInputTypes(runner);
        checkExampleSet(inputs);
        inputs.add(new BufferedFileObject(compileParametersAsJson()));
        int nOutputs = getOutputPorts().getNumberOfPorts();
        List<IOObject> results;
        try {
            results = runner.run(inputs, nOutputs);
        } catch (IOException e) {
            checkForStop();
            throw new UserError(this, e, "python_scripting.python_runner_error");
        }
        if (results.size() != nOutputs) {
            throw new UserError(this, "python_scripting.mismatching_outputs", nOutputs, results.size());
        }
        for (int i = 0; i < nOutputs; i++) {
            IOObject result = results.get(i);
            getOutputPorts().getPortByIndex(i).deliver(result instanceof IOTable ? BeltConverter.convertSequentially((IOTable) result) : result);
        }
    }
}
