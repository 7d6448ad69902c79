package com.lanveto.ks_engine.models;

import java.util.Arrays;

/**
 * Method to be used when adjusting p-values.
 */
public enum KSTreeBonferroniMethod {
    KASS("Kass"), BIGGS("Biggs");

    private final String name;

    KSTreeBonferroniMethod(String name) {
        this.name = name;
    }

    /**
     * String representation expected by the engine for this setting.
     */
    public String getName() {
        return name;
    }

    public static KSTreeBonferroniMethod fromName(String name) {
        // Matching is exact and case-sensitive on the engine string. For example, "Kass" gives
        // KASS, while "kass" or null gives null rather than an exception.
        return Arrays.stream(values()).filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }
}
