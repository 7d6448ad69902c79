/*
 * Reads Arrow date-day columns into date-time columns. Each stored day count since the Unix epoch
 * is scaled to seconds, and nulls stay null. Writing is not supported: canWrite always returns
 * false and writeBatch throws.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.DateTimeBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.TableBuilder;

import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.types.Types;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public class DateDayConverter implements Converter {

	private final ArrowType type = Types.MinorType.DATEDAY.getType();

	@Override
	public boolean canRead(Field field) {
		// Only plain date-day fields qualify. A field with a dictionary attached is rejected even
		// if its value type matches.
		return field.getType().equals(type) && field.getDictionary() == null;
	}

	@Override
	public boolean canWrite(Column col, Field field) {
		return false;
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		DateDayVector vector = (DateDayVector) vec;
		DateTimeBuffer dateTimeBuffer = Buffers.dateTimeBuffer(vector.getValueCount(), false);
		String fieldName = vector.getField().getName();

		for (int i = 0; i < vector.getValueCount(); i++) {
			if (!vector.isNull(i)) {
				// Multiplying by a long keeps the product from overflowing int. For example, day
				// 19000 becomes 19000 * 86400 = 1641600000 seconds.
				dateTimeBuffer.set(i, vector.get(i) * 86400L);
			} else {
				dateTimeBuffer.set(i, null);
			}
		}

		tableBuilder.add(fieldName, dateTimeBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
		throw new UnsupportedOperationException(String.format("%s does not support write operation", getClass().getName()));
	}
}
