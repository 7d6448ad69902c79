package com.lanveto.ks_engine.models;

/**
 * The column type used in the column section of the {@code CREATE MINING MODEL} query.
 */
public enum KSModelColumnType {

    DEPENDENT_VARIABLE("PREDICT"), CONTINUOUS("CONTINUOUS"), ORDINAL("ORDERED"), NOMINAL("Present");

    private final String interpretation;

    KSModelColumnType(String interpretation) {
        this.interpretation = interpretation;
    }

    public String getInterpretation() {
        return interpretation;
    }
}
