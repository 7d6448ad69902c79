/*
 * Base class for converters between Arrow integer vectors of one fixed ArrowType and Belt 53-bit
 * integer columns. Subclasses only read or write a long at an index for their vector class.
 * canRead skips dictionary-encoded fields, which the nominal converters handle.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public abstract class AbstractIntegerConverter<V extends FieldVector> implements Converter {

	private final ArrowType type;
	private final Class<V> vectorClass;

	protected AbstractIntegerConverter(ArrowType type, Class<V> vectorClass) {
		this.type = type;
		this.vectorClass = vectorClass;
	}

	@Override
	public boolean canRead(Field field) {
		return field.getType().equals(type) && field.getDictionary() == null;
	}

	@Override
	public boolean canWrite(Column column, Field field) {
		return ColumnType.INTEGER_53_BIT.equals(column.type()) && field.getType().equals(type);
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		// The cast throws ClassCastException if the vector is not of the subclass's class.
		V vector = vectorClass.cast(vec);
		NumericBuffer intBuffer = Buffers.integer53BitBuffer(vector.getValueCount(), false);

		for (int i = 0; i < vector.getValueCount(); i++) {
			if (!vector.isNull(i)) {
				// The long is stored as a double, so magnitudes beyond 2^53 lose precision.
				intBuffer.set(i, getIntegerValue(vector, i));
			} else {
				// NaN marks a missing value, and writeBatch turns NaN back into an Arrow null.
				intBuffer.set(i, Double.NaN);
			}
		}

		tableBuilder.add(vector.getField().getName(), intBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column column, FieldVector vec, int offset, int rows) {
		V vector = vectorClass.cast(vec);
		NumericReader reader = Readers.numericReader(column);
		reader.setPosition(offset - 1); // the next read returns the row after the set position

		// Column rows offset to offset+rows-1 fill vector slots 0 to rows-1. For example, offset
		// 100 with 50 rows writes column rows 100-149 into slots 0-49.
		for (int i = 0; i < rows; i++) {
			double value = reader.read();

			if (Double.isNaN(value)) {
				vector.setNull(i);
			} else {
				// Math.round brings any fractional double to the nearest long. NaN has already
				// been handled above.
				setIntegerValue(vector, i, Math.round(value));
			}
		}
	}

	protected abstract long getIntegerValue(V vector, int index);
	protected abstract void setIntegerValue(V vector, int index, long value);
}
