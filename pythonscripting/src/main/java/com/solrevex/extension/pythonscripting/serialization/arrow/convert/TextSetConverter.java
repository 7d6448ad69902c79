/*
 * Does the text-list conversion for belt text-set columns. These travel through Arrow as lists of
 * UTF-8 strings and are told apart only by the type tag in the field's metadata. readBatch builds
 * a full column from a ListVector, and writeBatch writes nRows rows from offset.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.type.TextSet;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.extension.pythonscripting.serialization.arrow.ArrowWriter;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.types.Types;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.util.Text;

public class TextSetConverter implements Converter {

    @Override
    public boolean canRead(Field field) {
        // Unlike the text-list reader, this one takes a field only when its metadata tag equals
        // TEXT_SET exactly. Untagged lists fall to the text-list reader.
        return field.getType() instanceof ArrowType.List &&
                Converter.isFieldChildType(field, ArrowType.Utf8.class) &&
                Column.TypeId.TEXT_SET.toString().equals(field.getMetadata().get(ArrowWriter.RM_TYPE));
    }

    @Override
    public boolean canWrite(Column col, Field field) {
        return ColumnType.TEXTSET.equals(col.type());
    }

    @Override
    public void readBatch(FieldVector vec, TableBuilder tableBuilder) {

        ListVector vector = (ListVector) vec;
        ObjectBuffer<TextSet> textSetBuffer = Buffers.textsetBuffer(vector.getValueCount());

        for (int i = 0; i < vector.getValueCount(); i++) {

            TextSet textSet;
            ArrayList<Text> elements = (ArrayList) vector.getObject(i);

            if (elements != null) {
                textSet = new TextSet(elements.stream().map(Text::toString).collect(Collectors.toList()));
            } else {
                // A null row stays null rather than becoming an empty set.
                textSet = null;
            }

            textSetBuffer.set(i, textSet);
        }

        tableBuilder.add(vector.getField().getName(), textSetBuffer.toColumn());
    }

    @Override
    public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
        ListVector vector = (ListVector) vec;
        ObjectReader<TextSet> reader = Readers.objectReader(col, TextSet.class);
        VarCharVector varCharVector =
                (VarCharVector) vector.addOrGetVector(FieldType.nullable(Types.MinorType.VARCHAR.getType())).getVector();
        // Running position in the shared child vector. It is not reset between rows, so each row's
        // elements follow the previous row's.
        int elementIndex = 0;

        // One before offset, so that the first read() returns row offset and output index i holds
        // column row offset + i.
        reader.setPosition(offset - 1);
        for (int i = 0; i < nRows; i++) {
            vector.startNewValue(i);

            TextSet value = reader.read();
            if (value == null) {
                vector.setNull(i);
                continue;
            }
            int listSize = 0;
            for (String v : value) {
                varCharVector.setSafe(elementIndex, new Text(v));
                elementIndex++;
                listSize++;
            }

            // Ends row i with its element count. For example, a set {x, y} written after three
            // earlier elements occupies child indices 3 and 4 with size 2.
            vector.endValue(i, listSize);
        }
    }
}
