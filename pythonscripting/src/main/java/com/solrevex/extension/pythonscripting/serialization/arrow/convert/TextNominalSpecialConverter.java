/*
 * Reads Arrow UTF-8 string vectors into belt nominal columns. Writing is not supported: canWrite
 * always returns false and writeBatch always throws.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NominalBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.extension.pythonscripting.serialization.arrow.ArrowWriter;

import java.nio.charset.StandardCharsets;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

/**
 * Converter for reading Strings as nominal column
 */
public class TextNominalSpecialConverter implements Converter {

    @Override
    public boolean canRead(Field field) {
        String rmType = field.getMetadata().get(ArrowWriter.RM_TYPE);

        // Accepts UTF-8 fields tagged nominal, polynominal or binominal in any letter case, and
        // also UTF-8 fields that carry no metadata at all.
        return field.getType() instanceof ArrowType.Utf8 &&
                (Column.TypeId.NOMINAL.toString().equalsIgnoreCase(rmType) ||
                        "polynominal".equalsIgnoreCase(rmType) ||
                        "binominal".equalsIgnoreCase(rmType) ||
                        field.getMetadata().isEmpty());
    }

    @Override
    public boolean canWrite(Column col, Field field) {
        return false;
    }

    @Override
    public void readBatch(FieldVector vec, TableBuilder tableBuilder) {

        VarCharVector varCharVector = (VarCharVector) vec;
        int rowCount = varCharVector.getValueCount();

        // rowCount serves both as the length and as the bound on distinct values, since n rows can
        // hold at most n different strings.
        NominalBuffer nominalBuffer = Buffers.nominalBuffer(rowCount, rowCount);
        for (int i = 0; i < rowCount; i++) {
            if (!varCharVector.isNull(i)) {
                // get returns the cell's raw bytes, which are decoded as UTF-8 to match the Arrow
                // string type.
                nominalBuffer.set(i, new String(varCharVector.get(i), StandardCharsets.UTF_8));
            } else {
                nominalBuffer.set(i, null);
            }
        }

        tableBuilder.add(varCharVector.getField().getName(), nominalBuffer.toColumn());
    }

    @Override
    public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
        throw new UnsupportedOperationException(String.format("%s does not support write operation", this.getClass().getName()));
    }
}
