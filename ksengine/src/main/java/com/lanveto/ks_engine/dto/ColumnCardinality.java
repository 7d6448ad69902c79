package com.lanveto.ks_engine.dto;

import com.solrevex.belt.column.Column;
import com.solrevex.tools.ValidationUtilV2;

/**
 * Data holder for the cardinality of a column.
 */
public class ColumnCardinality {

    /**
     * All fields are final and checked in the constructor, so instances never change after
     * creation.
     */
    private final String columnName;
    private final int cardinality;
    private final Column.TypeId columnType;

    /**
     * Constructor.
     *
     * @param columnName the column name
     * @param cardinality the column cardinality
     * @param columnType the column type ID as available in BELT
     */
    public ColumnCardinality(String columnName, int cardinality, Column.TypeId columnType) {
        this.columnName = ValidationUtilV2.requireNonEmptyString(columnName, "columnName");
        // Zero is accepted and only negative counts are rejected. A null or empty name and a null
        // type are rejected before or after this check.
        if (cardinality < 0) {
            throw new IllegalArgumentException("cardinality must be >= 0");
        }
        this.cardinality = cardinality;
        this.columnType = ValidationUtilV2.requireNonNull(columnType, "columnType");
    }

    /** Column name */
    public String getColumnName() {
        return columnName;
    }

    /** Column cardinality */
    public int getCardinality() {
        return cardinality;
    }

    /**
     * Column type ID as found on {@link Column}.
     */
    public Column.TypeId getColumnType() {
        return columnType;
    }

    @Override
    public String toString() {
        return "ColumnCardinality{" +
                "columnName='" + columnName + '\'' +
                ", cardinality=" + cardinality +
                ", columnType=" + columnType +
                '}';
    }
}
