package com.lanveto.ks_engine.models;

import java.util.Arrays;

/**
 * Measure used for splitting the tree.
 */
public enum KSTreeMeasure {

    /**
     * These strings go to the engine and are matched by fromName. Change them only together with
     * what the engine expects.
     */
    ENTROPY_VARIANCE("EntropyVariance"), GINI_VARIANCE("GiniVariance"),
    UNADJUSTED_P_VALUE("Unadjusted"), UNADJUSTED_LOG_P_VALUE("LogUnadjusted"),
    BONFERRONI_ADJUSTED_P_VALUE("Adjusted"), BONFERRONI_ADJUSTED_LOG_P_VALUE("LogAdjusted");

    private final String name;

    KSTreeMeasure(String name) {
        this.name = name;
    }

    /**
     * String representation expected by the engine for this setting.
     */
    public String getName() {
        return name;
    }

    public static KSTreeMeasure fromName(String name) {
        // Exact, case-sensitive match. For example, "Adjusted" gives BONFERRONI_ADJUSTED_P_VALUE,
        // while "adjusted" or an unknown name gives null.
        return Arrays.stream(values()).filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }

}
