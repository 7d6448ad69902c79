/*
 * Converts between Arrow UTF-8 string vectors and text columns, decoding and encoding bytes as
 * UTF-8. Reading accepts a Utf8 field only when its metadata marks it as text. Writing also
 * accepts nominal columns whose target field is Utf8, so those columns go out as plain strings.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.extension.pythonscripting.serialization.arrow.ArrowWriter;

import java.nio.charset.StandardCharsets;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public class TextConverter implements Converter {
	@Override
	public boolean canRead(Field field) {
		// Both checks are needed, so a Utf8 field with other or missing type metadata is not taken
		// here; the comparison ignores case, and a missing entry gives false.
		return field.getType() instanceof ArrowType.Utf8 &&
				Column.TypeId.TEXT.toString().equalsIgnoreCase(field.getMetadata().get(ArrowWriter.RM_TYPE));
	}

	@Override
	public boolean canWrite(Column col, Field field) {
		return ColumnType.TEXT.equals(col.type()) ||
				// Polynominal attributes are written as strings
				(ColumnType.NOMINAL.equals(col.type()) && field.getType().equals(new ArrowType.Utf8()));
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		VarCharVector vector = (VarCharVector) vec;
		int valueCount = vector.getValueCount();
		ObjectBuffer<String> textBuffer = Buffers.textBuffer(valueCount);

		for (int i = 0; i < valueCount; i++) {
			// Null slots are skipped and left unset in the buffer.
			if (!vector.isNull(i)) {
				textBuffer.set(i, new String(vector.get(i), StandardCharsets.UTF_8));
			}
		}

		tableBuilder.add(vector.getField().getName(), textBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
		VarCharVector vector = (VarCharVector) vec;
		ObjectReader<String> reader = Readers.objectReader(col, String.class);
		reader.setPosition(offset - 1); // Move reader to the offset position

		for (int i = 0; i < nRows; i++) {
			String value = reader.read();
			if (value != null) {
				// setSafe grows the data buffer to fit strings of any byte length, and output
				// index i starts at 0 for this slice.
				vector.setSafe(i, value.getBytes(StandardCharsets.UTF_8));
			} else {
				// Null values are marked null in the vector rather than written as empty strings.
				vector.setNull(i);
			}
		}
	}
}
