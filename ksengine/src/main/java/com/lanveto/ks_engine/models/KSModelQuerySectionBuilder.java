package com.lanveto.ks_engine.models;

/**
 * Represents a section of a query used when adding a model.
 */
public interface KSModelQuerySectionBuilder {

    /**
     * Produces the query section this builder represents.
     */
    KSModelQuerySection build();
}
