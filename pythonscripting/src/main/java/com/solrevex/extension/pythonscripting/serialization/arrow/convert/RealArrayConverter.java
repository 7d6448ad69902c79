/*
 * Moves arrays of reals between Arrow list vectors with floating-point children and real-array
 * columns. Reading turns each list into boxed doubles and packs them into a RealArray, keeping
 * null rows null. Writing streams the elements of every row into one shared FLOAT8 child vector
 * and records each row's start and length on the list vector. canWrite checks only the column
 * type, so the target vector must be a ListVector.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.type.RealArray;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;

import java.util.ArrayList;
import java.util.PrimitiveIterator;
import java.util.function.DoubleConsumer;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.types.Types;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;

public class RealArrayConverter implements Converter {
	@Override
	public boolean canRead(Field field) {
		// The list type alone is not enough; lists whose child is not floating point are rejected
		// here.
		return field.getType() instanceof ArrowType.List
				// Double-check whether the list is a float array
				&& Converter.isFieldChildType(field, ArrowType.FloatingPoint.class);
	}

	@Override
	public boolean canWrite(Column col, Field field) {
		return ColumnType.REALARRAY.equals(col.type());
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		ListVector vector = (ListVector) vec;
		ObjectBuffer<RealArray> realArrayBuffer = Buffers.realarrayBuffer(vector.getValueCount());
		for (int i = 0; i < vector.getValueCount(); i++) {
			ArrayList<Double> elements = (ArrayList<Double>) vector.getObject(i);
			RealArray realArray;
			// A null slot stays a missing value, which differs from an empty list, since an empty
			// list gives a zero-length RealArray.
			if (elements != null) {
				realArray = new RealArray(elements.stream().mapToDouble(Double::doubleValue).toArray());
			} else {
				realArray = null;
			}
			realArrayBuffer.set(i, realArray);
		}

		tableBuilder.add(vector.getField().getName(), realArrayBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
		ListVector vector = (ListVector) vec;
		ObjectReader<RealArray> reader = Readers.objectReader(col, RealArray.class);
		// addOrGetVector creates the FLOAT8 child or returns the existing one, and the cast
		// assumes any existing child is FLOAT8.
		Float8Vector floatVector = (Float8Vector) vector.addOrGetVector(
				FieldType.nullable(Types.MinorType.FLOAT8.getType())).getVector();

		// All rows share one child vector, so this running index is an absolute position. For
		// example, rows of length 3 and 2 put the second row's elements at 3 and 4.
		int elementIndex = 0; // Tracks where the next element should be added
		reader.setPosition(offset - 1);

		for (int i = 0; i < nRows; i++) {
			// The row's start offset is recorded before anything is written, even for a null row,
			// so later rows' offsets stay contiguous.
			vector.startNewValue(i);

			RealArray value = reader.read();
			if (value == null) {
				// A null row writes no elements, so elementIndex does not move.
				vector.setNull(i);
				continue;
			}

			// Write array elements directly to the underlying vector
			int listSize = 0;
			PrimitiveIterator<Double, DoubleConsumer> iterator = value.iterator();
			while (iterator.hasNext()) {
				// setSafe grows the child vector as needed, since the total element count is not
				// known in advance.
				floatVector.setSafe(elementIndex, iterator.next());
				elementIndex++;
				listSize++;
			}

			// Closes the row's offset range; a start of 3 with listSize 2 covers child slots 3 and
			// 4.
			vector.endValue(i, listSize);
		}
	}
}
