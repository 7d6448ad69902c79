/*
 * Reads non-dictionary Arrow boolean vectors into Belt nominal columns with the two values "False"
 * and "True". canWrite always returns false, and writeBatch throws, so this converter only reads.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NominalBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.TableBuilder;

import java.util.Arrays;
import java.util.List;

import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public class BoolConverter implements Converter {

	@Override
	public boolean canRead(Field field) {
		return field.getType() instanceof ArrowType.Bool && field.getDictionary() == null;
	}

	@Override
	public boolean canWrite(Column col, Field field) {
		return false;
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		BitVector vector = (BitVector) vec;
		// The list order matters: a bit of 0 maps to "False" and a bit of 1 maps to "True".
		List<String> mappingValues = Arrays.asList("False", "True");
		NominalBuffer nominalBuffer = Buffers.nominalBuffer(vector.getValueCount(), mappingValues.size());

		// the bit value 0 or 1 is used as index into the fixed mapping
		for (int i = 0; i < vector.getValueCount(); i++) {
			if (!vector.isNull(i)) {
				// For a non-null slot BitVector.get returns 0 or 1, so the list lookup stays in
				// range.
				int bitValue = vector.get(i);
				nominalBuffer.set(i, mappingValues.get(bitValue));
			} else {
				// Null bits stay missing instead of defaulting to "False".
				nominalBuffer.set(i, null);
			}
		}

		tableBuilder.add(vector.getField().getName(), nominalBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column col, FieldVector vec, int offset, int rows) {
		// No Belt column type is reported as writable to a boolean field, so this path is not
		// meant to be reached.
		throw new UnsupportedOperationException("BoolConverter does not support write operation");
	}
}
