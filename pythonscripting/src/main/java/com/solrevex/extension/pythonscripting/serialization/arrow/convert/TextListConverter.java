/*
 * Converts between belt text-list columns and Arrow list vectors of UTF-8 strings. readBatch turns
 * a whole ListVector into one table column. writeBatch copies nRows column rows, starting at
 * offset, into a ListVector. A null row stays a null list in both directions.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.type.TextList;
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

public class TextListConverter implements Converter {

    @Override
    public boolean canRead(Field field) {
        // Accepts any list of Utf8 children unless the metadata tags it as a text set. A missing
        // tag gives null, which fails equals, so untagged lists still count as text lists.
        return field.getType() instanceof ArrowType.List &&
                Converter.isFieldChildType(field, ArrowType.Utf8.class) &&
                // Avoid colliding with the TextSetConverter
                !Column.TypeId.TEXT_SET.toString().equals(field.getMetadata().get(ArrowWriter.RM_TYPE));
    }

    @Override
    public boolean canWrite(Column col, Field field) {
        return ColumnType.TEXTLIST.equals(col.type());
    }

    @Override
    public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
        ListVector vector = (ListVector) vec;
        ObjectBuffer<TextList> textListBuffer = Buffers.textlistBuffer(vector.getValueCount());

        for (int i = 0; i < vector.getValueCount(); i++) {

            TextList textList;
            // getObject yields the row's strings as Arrow Text objects, or null for a null row.
            ArrayList<Text> elements = (ArrayList) vector.getObject(i);

            if (elements != null) {
                textList = new TextList(elements.stream().map(Text::toString).collect(Collectors.toList()));
            } else {
                textList = null;
            }

            textListBuffer.set(i, textList);
        }

        tableBuilder.add(vector.getField().getName(), textListBuffer.toColumn());
    }

    @Override
    public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
        ListVector vector = (ListVector) vec;
        ObjectReader<TextList> reader = Readers.objectReader(col, TextList.class);
        // The UTF-8 child vector holds the elements of all rows back to back. It is added if
        // absent, otherwise the existing one is reused.
        VarCharVector varCharVector =
                (VarCharVector) vector.addOrGetVector(FieldType.nullable(Types.MinorType.VARCHAR.getType())).getVector();
        int elementIndex = 0;

        // Set one before offset so that the first read() in the loop returns row offset.
        reader.setPosition(offset - 1);
        for (int i = 0; i < nRows; i++) {
            vector.startNewValue(i);

            TextList value = reader.read();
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

            // Records row i's element count. For example, rows [a, b], null, [c] put a, b and c at
            // child indices 0 to 2, with sizes 2 and 1 and a null entry between them.
            vector.endValue(i, listSize);
        }
    }
}
