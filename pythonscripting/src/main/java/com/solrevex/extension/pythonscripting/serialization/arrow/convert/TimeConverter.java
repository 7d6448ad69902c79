/*
 * Carries belt time-of-day columns through Arrow as nanosecond durations counted from midnight.
 * readBatch turns each duration back into a LocalTime, and writeBatch stores each LocalTime's
 * nano-of-day.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.TimeBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;

import java.time.LocalTime;
import java.time.temporal.ChronoField;

import org.apache.arrow.vector.DurationVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public class TimeConverter implements Converter {
    @Override
    public boolean canRead(Field field) {
        // Only durations measured in nanoseconds qualify; the same duration type in other units is
        // rejected.
        return field.getFieldType().getType().equals(new ArrowType.Duration(TimeUnit.NANOSECOND));
    }

    @Override
    public boolean canWrite(Column col, Field field) {
        return ColumnType.TIME.equals(col.type());
    }

    @Override
    public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
        DurationVector vector = (DurationVector) vec;
        TimeBuffer timeBuffer = Buffers.timeBuffer(vector.getValueCount(), false);
        String fieldName = vector.getField().getName();

        for (int i = 0; i < vector.getValueCount(); i++) {
            if (!vector.isNull(i)) {
                long nanos = vector.getObject(i).toNanos();
                // ofNanoOfDay throws for a negative duration or one reaching a full day. For
                // example, 3,600,000,000,000 ns becomes 01:00.
                timeBuffer.set(i, LocalTime.ofNanoOfDay(nanos));
            } else {
                timeBuffer.set(i, null);
            }
        }

        tableBuilder.add(fieldName, timeBuffer.toColumn());
    }

    @Override
    public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
        DurationVector vector = (DurationVector) vec;
        ObjectReader<LocalTime> reader = Readers.objectReader(col, LocalTime.class);

        // The first read() returns row offset, which lands at vector index 0.
        reader.setPosition(offset - 1);
        // vector.set does not grow the vector the way setSafe does, so the vector must already
        // have room for nRows values.
        for (int i = 0; i < nRows; i++) {
            LocalTime rawValue = reader.read();

            if (rawValue != null) {
                // Nanoseconds since midnight; for example, 13:30 gives 48,600,000,000,000.
                long nanos = rawValue.getLong(ChronoField.NANO_OF_DAY);

                // 1 marks the element as set (not null)
                vector.set(i, 1, nanos);
            } else {
                vector.setNull(i);
            }
        }
    }
}
