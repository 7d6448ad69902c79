package com.lanveto.ks_engine.bridge;

/**
 * KS engine (SolreVex) maximum debug mode
 *
 */
public enum KSDebugMode {
    /**
     * no debug information
     */
    NONE,
    /**
     * debug messages for each query
     */
    QUERY,
    /**
     * all easily available debug information
     */
    ALL;

    /**
     * parses the debug mode from its name, <strong>never</strong> throws and instead returns {@link KSDebugMode#NONE} on failure
     *
     * @param mode the possible String name of the enum
     * @return the debug mode or {@link KSDebugMode#NONE}
     */
    public static KSDebugMode parseDebugMode(String mode) {
        try {
            return KSDebugMode.valueOf(mode);
        } catch (RuntimeException e) {
            return NONE;
        }
    }
}
