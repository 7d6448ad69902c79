package com.lanveto.ks_engine.query;

import com.solrevex.tools.SecurityTools;

/**
 * This class represents a Query that shall be send to the KS Engine.
 * Instances of this class can be used to submit queries by a user.
 *
 */
public final class KSCustomQuery extends KSQuery {

    /**
     * Standard Constructor
     *
     * @param query
     *         the query in a textual form as understood by the KS engine.
     * @throws NullPointerException
     *         if one of the given parameters is {@code null}.
     * @throws IllegalArgumentException
     *         if the given query is (effectively) empty.
     * @throws SecurityException
     *         if the caller does not have internal permission
     */
    public KSCustomQuery(String query) {
        // Java requires super to run first, so a query that fails validation is rejected before
        // the permission check.
        super(query);
        // only allow internal users to use this class
        SecurityTools.requireInternalPermission();
    }

    @Override
    public String getProcessedQuery() {
        // Custom queries are passed to the engine exactly as given, with no processing.
        return rawQuery;
    }

}
