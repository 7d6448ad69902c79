package com.lanveto.ks_engine.query;

import com.solrevex.tools.ValidationUtilV2;

/**
 * This class represents an Query that can be sent to the KS Engine.
 * Query can be both, a custom query or a pre-build query.
 *
 */
public abstract class KSQuery {

    /** raw string of query */
    protected final String rawQuery;

    /**
     * Standard Constructor
     *
     * @param rawQuery
     *         the raw query in a textual form as understood by the KS engine.
     */
    protected KSQuery(String rawQuery) {
        // Validated once here, so subclasses can use rawQuery without checking it again.
        this.rawQuery = ValidationUtilV2.requireNonEmptyString(rawQuery, "rawQuery");
    }

    /**
     * @return a processed version of this query, ready for use by the KS Engine
     */
    public abstract String getProcessedQuery();

    /**
     * Returns a String representation of this Query
     *
     * @return the query as String
     */
    @Override
    public String toString() {
        // Includes the full query text, so logging this object logs the query.
        return "KSQuery{" +
                "rawQuery='" + rawQuery + '\'' +
                '}';
    }
}
