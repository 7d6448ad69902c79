package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.extension.pythonscripting.model.EnvironmentReference;
import com.solrevex.extension.pythonscripting.operator.scripting.ScriptRunner;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.settings.Settings;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Picks the Python interpreter that runs a script: the environment that an operator's parameters or a model's
 * environment reference name, else the default Python. The default Python is the virtual environment that the host
 * setting {@value #SETTINGS_GROUP}.{@value #SETTING_DEFAULT_ENVIRONMENT} names, else {@code python3} on the path.
 */
public final class EnvironmentTools {

    /**
     * The settings group of this extension.
     */
    public static final String SETTINGS_GROUP = "python_scripting";

    /**
     * The setting naming the folder of the virtual environment of the default Python.
     */
    public static final String SETTING_DEFAULT_ENVIRONMENT = "default_environment";

    /**
     * The package manager whose environments are virtual environments, named by their folder.
     */
    public static final String PACKAGE_MANAGER_VENV = "venv";

    private EnvironmentTools() {
        throw new AssertionError("Static utility class must not be instantiated.");
    }

    /**
     * Creates a runner for the script in the environment that the operator's parameters name.
     *
     * @param operator the operator running the script
     * @param script the script
     * @param unused always {@code null}
     * @param unusedFlag always {@code false}
     * @param useArrow whether tables are exchanged as Arrow; the other serializations are not part of this extension
     * @return the runner
     * @throws UserError if the operator's environment is not a virtual environment
     */
    public static ScriptRunner getScriptRunner(Operator operator, String script, Object unused, boolean unusedFlag,
                                               boolean useArrow) throws UserError {
        boolean defaultPython = operator.getParameterAsBoolean(PythonOperator.PARAMETER_USE_DEFAULT_PYTHON);
        String packageManager = defaultPython ? null : operator.getParameterAsString(PythonOperator.PARAMETER_PACKAGE_MANAGER);
        String environment = defaultPython ? null : operator.getParameterAsString(PythonOperator.PARAMETER_ENVIRONMENT);
        return new ScriptRunner(getInterpreter(operator, defaultPython, packageManager, environment), script, operator);
    }

    /**
     * Creates a runner for the script in the environment that the reference remembers.
     *
     * @param operator the operator running the script
     * @param reference the environment reference
     * @param script the script
     * @param unused always {@code null}
     * @param unusedFlag always {@code false}
     * @param useArrow whether tables are exchanged as Arrow; the other serializations are not part of this extension
     * @return the runner
     * @throws OperatorException if the reference's environment is not a virtual environment
     */
    public static ScriptRunner getScriptRunner(Operator operator, EnvironmentReference reference, String script,
                                               Object unused, boolean unusedFlag, boolean useArrow) throws OperatorException {
        return new ScriptRunner(getInterpreter(operator, reference.isDefaultPython(), reference.getPackageManager(),
                reference.getEnvironment()), script, operator);
    }

    private static List<String> getInterpreter(Operator operator, boolean defaultPython, String packageManager,
                                               String environment) throws UserError {
        if (defaultPython) {
            String defaultEnvironment = Settings.getSetting(SETTINGS_GROUP, SETTING_DEFAULT_ENVIRONMENT);
            return Collections.singletonList(defaultEnvironment == null || defaultEnvironment.isEmpty()
                    ? "python3" : getVirtualEnvironmentPython(defaultEnvironment));
        }
        if (!PACKAGE_MANAGER_VENV.equals(packageManager) || environment == null || environment.isEmpty()) {
            throw new UserError(operator, "python_scripting.invalid_environment", packageManager, environment);
        }
        return Collections.singletonList(getVirtualEnvironmentPython(environment));
    }

    private static String getVirtualEnvironmentPython(String environment) {
        boolean windows = File.separatorChar == '\\';
        File folder = new File(environment).getAbsoluteFile();
        return new File(folder, windows ? "Scripts\\python.exe" : "bin/python").getPath();
    }
}
