package com.lanveto.ks_engine.query;

/**
 * A parameter of a query template: the value for the placeholder at the given index.
 *
 */
public final class KSQueryParameter {

    private final int index;

    private final String value;

    /**
     * @param index
     *         the index of the placeholder in the query template, counted from 0
     * @param value
     *         the value to insert
     */
    public KSQueryParameter(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
