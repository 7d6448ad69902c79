package com.solrevex.extension.pythonscripting.operator.scripting.python;

import com.solrevex.operator.OperatorVersion;

/**
 * The Execute Python operator. Only the versions at which the Python operators changed their behaviour are here.
 */
public final class PythonScriptingOperator {

    /**
     * Up to this version, date-time values were exchanged with a time zone bug.
     */
    public static final OperatorVersion VERSION_HDF5_DATE_TIME_BUG = new OperatorVersion(9, 8, 0);

    /**
     * Operators of a compatibility level above this version exchange tables as Arrow.
     */
    public static final OperatorVersion VERSION_ARROW_SERIALIZATION = new OperatorVersion(10, 1, 0);

    private PythonScriptingOperator() {
        throw new AssertionError("Static utility class must not be instantiated.");
    }
}
