package com.solrevex.extension.pythonscripting.model;

import com.solrevex.operator.Operator;

/**
 * An object that remembers the Python environment it was made with, so that the same environment runs its script
 * again: the default Python, or an environment of a package manager.
 */
public interface EnvironmentReference {

    /**
     * @return whether the default Python runs the script
     */
    boolean isDefaultPython();

    void setDefaultPython(boolean defaultPython);

    /**
     * @return the package manager of the environment, e.g. "venv"
     */
    String getPackageManager();

    void setPackageManager(String packageManager);

    /**
     * @return the environment of the package manager, for "venv" the folder of the virtual environment
     */
    String getEnvironment();

    void setEnvironment(String environment);

    /**
     * @return the operator that created this object, or a dummy operator if it is not known
     */
    Operator getOperatorOrDummy();
}
