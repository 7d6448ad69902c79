package com.lanveto.ks_engine.models;

/**
 * Method to be used when doing clustering at nodes inside the tree model when there is more than one branch.
 */
public enum KSTreeClusterMethod {

    /**
     * Cluster into 2 meta states.
     */
    CLUSTER("Cluster"),
    /**
     * The engine receives getName(), here "Forward", not the constant name. Renaming a constant
     * does not change what is sent.
     */
    FORWARD_EXHAUSTIVE("Forward"),
    /**
     * Uses a binary exhaustive search.
     */
    EXHAUSTIVE("Exhaustive");

    private final String name;

    KSTreeClusterMethod(String name) {
        this.name = name;
    }

    /**
     * String representation expected by the engine for this setting.
     */
    public String getName() {
        return name;
    }
}
