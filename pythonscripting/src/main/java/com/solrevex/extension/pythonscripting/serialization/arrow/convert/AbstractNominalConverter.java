/*
 * Base class for converters between dictionary-encoded Arrow index vectors and Belt nominal
 * columns. Reading looks up the field's NominalMapping by field name in the dictionaries map,
 * which must already hold an entry for that field. Writing emits each row's category number minus
 * one as the index. Subclasses supply the int get and set for their vector class.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NominalBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.example.table.NominalMapping;

import java.util.List;
import java.util.Map;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public abstract class AbstractNominalConverter<V extends FieldVector> implements Converter {

	protected final ArrowType type;
	/**
	 * The map is kept by reference and keyed by Arrow field name. Entries added later are
	 * therefore visible to readBatch.
	 */
	protected final Map<String, NominalMapping> dictionaries;
	protected final Class<V> vectorClass;

	protected AbstractNominalConverter(ArrowType type, Map<String, NominalMapping> dictionaries, Class<V> vectorClass) {
		this.type = type;
		this.dictionaries = dictionaries;
		this.vectorClass = vectorClass;
	}

	@Override
	public boolean canRead(Field field) {
		return field.getType().equals(type) && field.getDictionary() != null;
	}

	@Override
	public boolean canWrite(Column column, Field field) {
		return ColumnType.NOMINAL.equals(column.type()) && field.getType().equals(type);
	}

	@Override
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		V vector = vectorClass.cast(vec);
		String fieldName = vector.getField().getName();
		NominalMapping nominalMapping = dictionaries.get(fieldName);

		if (nominalMapping == null) {
			// A dictionary-encoded field with no mapping fails the whole read instead of producing
			// empty values.
			throw new IllegalStateException("No nominal mapping found for field: " + fieldName);
		}

		List<String> mappingValues = nominalMapping.getValues();
		NominalBuffer nominalBuffer = Buffers.nominalBuffer(vector.getValueCount(), mappingValues.size());

		for (int i = 0; i < vector.getValueCount(); i++) {
			if (!vector.isNull(i)) {
				int index = getIntegerValue(vector, i);
				// An index outside the mapping becomes a missing value instead of throwing. With
				// three values, for example, index 3 or -1 gives null.
				if (index >= 0 && index < mappingValues.size()) {
					nominalBuffer.set(i, mappingValues.get(index));
				} else {
					nominalBuffer.set(i, null);
				}
			} else {
				nominalBuffer.set(i, null);
			}
		}

		tableBuilder.add(fieldName, nominalBuffer.toColumn());
	}

	@Override
	public void writeBatch(Column column, FieldVector vec, int offset, int rows) {
		V vector = vectorClass.cast(vec);
		NumericReader reader = Readers.numericReader(column);
		reader.setPosition(offset - 1); // the next read returns the row after the set position

		for (int i = 0; i < rows; i++) {
			// nominal values are read as doubles so we have to remove -1
			double rawValue = reader.read() - 1;

			// A missing value reads as NaN, and NaN minus one is still NaN, so it becomes an Arrow
			// null. A read value of 3.0 is written as index 2.
			if (Double.isNaN(rawValue)) {
				vector.setNull(i);
			} else {
				setIntegerValue(vector, i, (int) rawValue);
			}
		}
	}

	protected abstract int getIntegerValue(V vector, int index);
	protected abstract void setIntegerValue(V vector, int index, int value);
}
