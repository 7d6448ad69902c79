/*
 * Converts Arrow second-unit timestamps to and from date-time columns, passing seconds since the
 * epoch through unchanged. Reading accepts both the zoned and the zone-less second vector and
 * copies every row, nulls included. Writing needs a date-time column without sub-second precision
 * and fills a zoned second vector from a window of the column's rows.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.DateTimeBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.DateTimeColumn;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;

import java.time.Instant;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.TimeStampSecTZVector;
import org.apache.arrow.vector.TimeStampSecVector;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public class DateTimeSecConverter implements Converter {

	@Override
	public boolean canRead(Field field) {
		ArrowType arrowType = field.getFieldType().getType();
		if (arrowType instanceof ArrowType.Timestamp) {
			ArrowType.Timestamp timestampType = (ArrowType.Timestamp) arrowType;
			// The time zone is not checked, so zoned and zone-less second timestamps both qualify,
			// and readBatch handles both vector classes.
			return timestampType.getUnit() == TimeUnit.SECOND;
		}
		return false;
	}

	@Override
	public boolean canWrite(Column col, Field field) {
		// Sub-second columns are refused because writeBatch keeps only epoch seconds and would
		// drop their fractions.
		return ColumnType.DATETIME.equals(col.type())
				&& !((DateTimeColumn) col).hasSubSecondPrecision();
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		DateTimeBuffer dateTimeBuffer = Buffers.dateTimeBuffer(vec.getValueCount(), false);
		String fieldName = vec.getField().getName();

		if (vec instanceof TimeStampSecVector) {
			TimeStampSecVector vector = (TimeStampSecVector) vec;

			for (int i = 0; i < vector.getValueCount(); i++) {
				if (!vector.isNull(i)) {
					dateTimeBuffer.set(i, vector.get(i));
				} else {
					dateTimeBuffer.set(i, null);
				}
			}

			tableBuilder.add(fieldName, dateTimeBuffer.toColumn());
		} else if (vec instanceof TimeStampSecTZVector) {
			TimeStampSecTZVector vector = (TimeStampSecTZVector) vec;

			for (int i = 0; i < vector.getValueCount(); i++) {
				if (!vector.isNull(i)) {
					dateTimeBuffer.set(i, vector.get(i));
				} else {
					dateTimeBuffer.set(i, null);
				}
			}

			tableBuilder.add(fieldName, dateTimeBuffer.toColumn());
		} else {
			throw new IllegalArgumentException("Unsupported vector type: " + vec.getClass().getName());
		}
	}

	@Override
	public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
		// Because of this cast, the caller must pass a zoned second vector that already has room
		// for nRows, since set does not grow it.
		TimeStampSecTZVector vector = (TimeStampSecTZVector) vec;
		ObjectReader<Instant> reader = Readers.objectReader(col, Instant.class);
		// The reader is placed one before offset so the first read() returns row offset; vector
		// row i then holds column row offset + i.
		reader.setPosition(offset - 1);

		for (int i = 0; i < nRows; i++) {
			Instant rawValue = reader.read();
			if (rawValue != null) {
				// The 1 marks the slot as non-null.
				vector.set(i, 1, rawValue.getEpochSecond());
			} else {
				vector.setNull(i);
			}
		}
	}
}
