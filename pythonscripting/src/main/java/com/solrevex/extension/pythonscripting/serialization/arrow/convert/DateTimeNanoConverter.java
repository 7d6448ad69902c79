/*
 * Converts between Arrow nanosecond timestamp vectors and date-time columns that have sub-second
 * precision. Reading splits each raw nanosecond count into whole seconds and a nanosecond
 * remainder, for both the zone-less and the zoned vector classes. Writing does the reverse and
 * always casts the target to the zoned vector class. canRead checks only the time unit and
 * canWrite checks only the column, so the caller must supply a matching vector class.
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
import org.apache.arrow.vector.TimeStampNanoTZVector;
import org.apache.arrow.vector.TimeStampNanoVector;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public class DateTimeNanoConverter implements Converter {
	/**
	 * Scale between Arrow epoch nanoseconds and the seconds-plus-nanoseconds form of the buffer.
	 */
	private static final long NANOS_PER_SECOND = 1_000_000_000;

	@Override
	public boolean canRead(Field field) {
		// Timestamps with or without a time zone qualify as long as the unit is nanoseconds;
		// coarser units are rejected here.
		ArrowType type = field.getFieldType().getType();
		if (type instanceof ArrowType.Timestamp) {
			ArrowType.Timestamp timestampType = (ArrowType.Timestamp) type;
			return timestampType.getUnit() == TimeUnit.NANOSECOND;
		}
		return false;
	}

	@Override
	public boolean canWrite(Column col, Field field) {
		// The Arrow field is not consulted; a date-time column without sub-second precision is
		// rejected.
		return ColumnType.DATETIME.equals(col.type())
				&& ((DateTimeColumn) col).hasSubSecondPrecision();
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		DateTimeBuffer dateTimeBuffer = Buffers.dateTimeBuffer(vec.getValueCount(), true);
		String fieldName = vec.getField().getName();

		if (vec instanceof TimeStampNanoVector) {
			TimeStampNanoVector vector = (TimeStampNanoVector) vec;

			for (int i = 0; i < vector.getValueCount(); i++) {
				if (!vector.isNull(i)) {
					// Example: -1,500,000,000 ns gives floorDiv -2 s and floorMod 500,000,000 ns,
					// which is 1.5 s before the epoch.
					long dateTimeElement = vector.get(i);
					// Zero, the epoch itself, uses the seconds-only setter; the general branch
					// would give the same 0 s and 0 ns.
					if (dateTimeElement == 0) {
						dateTimeBuffer.set(i, 0L);
					} else {
						// floor division keeps the nanosecond part non-negative for times before the epoch
						dateTimeBuffer.set(i, Math.floorDiv(dateTimeElement, NANOS_PER_SECOND), (int) Math.floorMod(dateTimeElement, NANOS_PER_SECOND));
					}
				} else {
					// Null slots become missing values, not the epoch.
					dateTimeBuffer.set(i, null);
				}
			}

			tableBuilder.add(fieldName, dateTimeBuffer.toColumn());
		} else if (vec instanceof TimeStampNanoTZVector) {
			// The field's time zone is not carried into the buffer; the stored values are UTC
			// epoch nanoseconds and are split exactly as in the branch above.
			TimeStampNanoTZVector vector = (TimeStampNanoTZVector) vec;

			for (int i = 0; i < vector.getValueCount(); i++) {
				if (!vector.isNull(i)) {
					long dateTimeElement = vector.get(i);
					if (dateTimeElement == 0) {
						dateTimeBuffer.set(i, 0L);
					} else {
						dateTimeBuffer.set(i, Math.floorDiv(dateTimeElement, NANOS_PER_SECOND), (int) Math.floorMod(dateTimeElement, NANOS_PER_SECOND));
					}
				} else {
					dateTimeBuffer.set(i, null);
				}
			}

			tableBuilder.add(fieldName, dateTimeBuffer.toColumn());
		} else {
			// Reached when a nanosecond timestamp field is backed by some other vector class,
			// because canRead never checks the class.
			throw new IllegalArgumentException("Unsupported vector type: " + vec.getClass().getName());
		}
	}

	@Override
	public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
		// A zone-less nanosecond vector here would throw ClassCastException.
		TimeStampNanoTZVector vector = (TimeStampNanoTZVector) vec;
		ObjectReader<Instant> reader = Readers.objectReader(col, Instant.class);
		// Positioning one before offset makes the first read() return row offset.
		reader.setPosition(offset - 1);

		// Output index i starts at 0 whatever the offset, so the vector holds only this slice; set
		// does not grow the vector, so it must already have room for nRows.
		for (int i = 0; i < nRows; i++) {
			Instant rawValue = reader.read();
			if (rawValue != null) {
				// Example: 1 s plus 250,000,000 ns becomes 1,250,000,000, and the 1 marks the slot
				// as non-null. The long result fits only for instants within about 292 years of
				// 1970.
				vector.set(i, 1, rawValue.getEpochSecond() * NANOS_PER_SECOND + rawValue.getNano());
			} else {
				vector.setNull(i);
			}
		}
	}
}
