package com.solrevex.extension.pythonscripting.serialization.arrow;

import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.DateTimeColumn;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.util.ColumnAnnotation;
import com.solrevex.belt.util.ColumnMetaData;
import com.solrevex.belt.util.ColumnReference;
import com.solrevex.belt.util.ColumnRole;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.DictionaryEncoding;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to determine the proper names and types of Arrow columns to fit RM columns
 * that should be serialized.
 */
public class ColumnTypeMapper {

    /**
     * Maps a SolreVex {@link ColumnType} to the corresponding Arrow {@link Field}.
     *
     * @param columnIndex   The index of the column in the {@link Table}.
     * @param maxValueLengthForColumns A map of column indices to their maximum value lengths.
     * @return The corresponding Arrow {@link Field}.
     */
    public Field mapColumnType(Table table, int columnIndex, Map<Integer, Integer> maxValueLengthForColumns) {
        String columnName = table.label(columnIndex);
        ColumnType<?> columnType = table.select().columns().get(columnIndex).type();

        Map<String, String> metadata = new HashMap<>();
        addMetadata(table, columnName, ColumnRole.class, metadata, "role");
        addMetadata(table, columnName, ColumnAnnotation.class, metadata, "annotation");
        addMetadata(table, columnName, ColumnReference.class, metadata, "reference");
        metadata.put(ArrowWriter.RM_TYPE, columnType.id().toString());

        int maxValueLength = maxValueLengthInAColumn(table, columnType, columnIndex);
        maxValueLengthForColumns.put(columnIndex, maxValueLength);

        FieldType type;
        switch (columnType.id()) {
            case REAL:
                type = new FieldType(true, new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE), null, metadata);
                break;
            case INTEGER_53_BIT:
                // contains infinity -> double
                if (containsAny(table, columnType, columnIndex, Arrays.asList(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY))) {
                    type = new FieldType(true, new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE), null, metadata);
                } else {
                    // fallback no infinity -> long
                    type =  new FieldType(true, new ArrowType.Int(64, true), null, metadata);
                }
                break;
            case TEXT:
                type = new FieldType(true, new ArrowType.Utf8(), null, metadata);
                break;
            case NOMINAL:
                // in nominal case consider also the maximal relative length
                type = mapNominalType(table, columnIndex, maxValueLength, metadata);
                break;
            case TIME:
                // Duration with nano second
                type = new FieldType(true, new ArrowType.Duration(TimeUnit.NANOSECOND), null, metadata);
                break;
            case DATE_TIME:
                type = mapDateTimeType(table, columnIndex, metadata);
                break;
            case TEXT_LIST:
            case TEXT_SET:
                // list of string
                final Field childField = new Field(
                        "text",
                        new FieldType(true, new ArrowType.Utf8(), null, null),
                        null
                );

                final FieldType listType = new FieldType(
                        false,
                        new ArrowType.List(),
                        null,
                        metadata
                );

                return new Field(
                        columnName,
                        listType,
                        /* children */ Collections.singletonList(childField)
                );
            case REAL_ARRAY:
                // list of real
                final Field realChildField = new Field(
                        "real",
                        new FieldType(true, new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE), null, null),
                        null
                );

                final FieldType realListType = new FieldType(
                        false,
                        new ArrowType.List(),
                        null,
                        metadata
                );

                return new Field(
                        columnName,
                        realListType,
                        /* children */ Collections.singletonList(realChildField)
                );
            default:
                throw new IllegalArgumentException("Unsupported column type: " + columnType);
        }

        return new Field(columnName, type, null);
    }

    private void addMetadata(Table table, String columnName, Class<? extends ColumnMetaData> metaClass, Map<String, String> metadata, String label) {
        if (!table.getMetaData(columnName, metaClass).isEmpty()) {
            Object metaDataObject = table.getMetaData(columnName, metaClass).get(0);
            if (metaDataObject != null) {
                metadata.put("rm_" + label, metaDataObject.toString());
            }
        }
    }

    private FieldType mapNominalType(Table table, int index, int maxValueLength, Map<String, String> metadata) {
        // determine whether to use byte or short indices
        int dictSize = table.select().columns().get(index).getDictionary().size();
        if (dictSize > Short.MAX_VALUE || maxValueLength > ArrowWriter.NOMINAL_VALUE_LENGTH_THRESHOLD) {
            // in case of too many or too long data; however still nominal type, but store as VarChar instead of DictionaryEncoded value.
            return new FieldType(true, new ArrowType.Utf8(), null, metadata);
        } else {
            // dictionary encoding because of many occurrences of the same nominal values
            ArrowType.Int intType = dictSize <= Byte.MAX_VALUE ? new ArrowType.Int(8, true) : new ArrowType.Int(16, true);
            DictionaryEncoding dictionary = new DictionaryEncoding(index, false, intType);
            return new FieldType(true, intType, dictionary, metadata);
        }
    }

    private FieldType mapDateTimeType(Table table, int index, Map<String, String> metadata) {
        DateTimeColumn dateTimeColumn = (DateTimeColumn) table.select().columns().get(index);

        if (!dateTimeColumn.hasSubSecondPrecision()) {
            return new FieldType(true, new ArrowType.Timestamp(TimeUnit.SECOND, "utc"), null, metadata);
        } else {
            // use nanosecond
            return new FieldType(true, new ArrowType.Timestamp(TimeUnit.NANOSECOND, "utc"), null, metadata);
        }
    }

    /**
     * calculate max value length to set VarChar value length later
     *
     * @param table the table to be dealt with
     * @param columnType the type of the column under check
     * @param colIndex the index of the column
     * @return max value length in columns of the table
     */
    private int maxValueLengthInAColumn(Table table, ColumnType<?> columnType, int colIndex) {
        int maxValueLength = 0;
        // check if length check is needed
        if (columnType == ColumnType.NOMINAL || columnType == ColumnType.TEXT) {
            // iterate through all values of that column to detect max length of values
            ObjectReader<String> reader = Readers.objectReader(table.select().columns().get(colIndex), String.class);
            while (reader.hasRemaining()) {
                String value = reader.read();
                if (StringUtils.isNotEmpty(value)) {
                    maxValueLength = Math.max(maxValueLength, value.length());
                }
            }
        }
        return maxValueLength;
    }

    /**
     * check if the column contains certain values
     *
     * @param table      the table to be dealt with
     * @param columnType the type of the column under check
     * @param colIndex   the index of the column
     * @param values     the potential values that may be contained in the column
     * @return true if contains; false else
     */
    private boolean containsAny(Table table, ColumnType<?> columnType, int colIndex, List<Double> values) {
        if (columnType == ColumnType.REAL || columnType == ColumnType.INTEGER_53_BIT) {
            // iterate through all values of that column to detect the existence of potential values
            NumericReader reader = Readers.numericReader(table.select().columns().get(colIndex));
            while (reader.hasRemaining()) {
                if (values.contains(reader.read())) {
                    return true;
                }
            }
        }
        return false;
    }
}
