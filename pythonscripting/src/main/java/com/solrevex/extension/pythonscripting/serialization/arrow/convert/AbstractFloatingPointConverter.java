/*
 * Converts between Arrow floating-point vectors and real-valued table columns, with each subclass
 * supplying element access for its concrete vector class. canRead and canWrite accept a field only
 * when its Arrow type equals the one given to the constructor. readBatch copies a whole vector
 * into a new real column, turning nulls into NaN. writeBatch does the reverse for a slice of rows,
 * turning NaN into null.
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

public abstract class AbstractFloatingPointConverter<V extends FieldVector> implements Converter {

	private final ArrowType type;
	private final Class<V> vectorClass;

	protected AbstractFloatingPointConverter(ArrowType type, Class<V> vectorClass) {
		this.type = type;
		this.vectorClass = vectorClass;
	}

	@Override
	public boolean canRead(Field field) {
		return field.getType().equals(type);
	}

	@Override
	public boolean canWrite(Column column, Field field) {
		// Integer columns are accepted too, because the numeric reader in writeBatch returns their
		// values as doubles.
		return (ColumnType.REAL.equals(column.type()) || ColumnType.INTEGER_53_BIT.equals(column.type()))
				&& field.getType().equals(type);
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		V vector = vectorClass.cast(vec);
		NumericBuffer realBuffer = Buffers.realBuffer(vector.getValueCount(), false);

		for (int i = 0; i < vector.getValueCount(); i++) {
			if (!vector.isNull(i)) {
				realBuffer.set(i, getFloatingPointValue(vector, i));
			} else {
				// NaN marks the missing value here, and writeBatch maps NaN back to null, so nulls
				// survive a round trip.
				realBuffer.set(i, Double.NaN);
			}
		}

		tableBuilder.add(vector.getField().getName(), realBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column column, FieldVector vec, int offset, int rows) {
		V vector = vectorClass.cast(vec);
		NumericReader reader = Readers.numericReader(column);
		// For example, offset 0 sets position -1, so the first read returns row 0.
		reader.setPosition(offset - 1); // the next read returns the row after the set position

		for (int i = 0; i < rows; i++) {
			double value = reader.read();

			if (Double.isNaN(value)) {
				vector.setNull(i);
			} else {
				// The vector index is i, not offset + i, so the vector holds only this batch
				// starting at index 0.
				setFloatingPointValue(vector, i, value);
			}
		}
	}

	protected abstract double getFloatingPointValue(V vector, int index);
	protected abstract void setFloatingPointValue(V vector, int index, double value);
}
