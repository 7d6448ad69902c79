package com.lanveto.ks_engine.models;

/**
 * Base interface that some query to be used in the section of a KS engine query must implement.
 *
 * Handles any number of columns and returns the parameter of a KS engine query as a String.
 */

public interface KSModelQuerySection {

    /**
     * Get the string representation of this section of the query
     */
    String getQueryRepresentation();
}
