/*
 * Defines the contract for per-type Arrow converters: canRead and canWrite select a converter for
 * a field, then readBatch appends a column built from a vector and writeBatch fills a vector from
 * a slice of column rows.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.TableBuilder;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

public interface Converter {

	boolean canRead(Field field);
	boolean canWrite(Column col, Field field);
	void readBatch(FieldVector vec, TableBuilder tableBuilder);
	void writeBatch(Column col, FieldVector vec, int offset, int rows);
	/**
	 * Helper used to check presence of e.g. {@link ArrowType.Date} as child of {@link Field}.
	 */
	static boolean isFieldChildType(Field field, Class<? extends ArrowType> fieldType) {
		if (field.getChildren() == null || field.getChildren().isEmpty()) {
			return false;
		}
		// Only the first child is inspected, and isAssignableFrom also accepts subclasses of the
		// requested type.
		ArrowType arrowType = field.getChildren().get(0).getFieldType().getType();
		return fieldType.isAssignableFrom(arrowType.getClass());
	}

}
