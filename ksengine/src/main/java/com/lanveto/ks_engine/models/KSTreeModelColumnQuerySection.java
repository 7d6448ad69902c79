package com.lanveto.ks_engine.models;

/**
 * Set of columns of a decision tree model and their corresponding settings with respect to
 * the modeling tasks.
 * Handles any number of columns and returns the columns query section of the CREATE MINING MODEL query as a String.
 */
public final class KSTreeModelColumnQuerySection implements KSModelQuerySection {

    private final String queryRepresentation;

    KSTreeModelColumnQuerySection(String queryRepresentation) {
        this.queryRepresentation = queryRepresentation;
    }

    /**
     * Returns the modeling column query with the proper settings specifications.
     * If the target column is marked as a dependent variable, then the modeling column query representation
     * does not contain any information on the inner settings.
     */
    @Override
    public String getQueryRepresentation() {
        return queryRepresentation;
    }

}
