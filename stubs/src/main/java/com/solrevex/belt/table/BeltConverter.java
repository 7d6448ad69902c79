/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.ExampleTable;
import com.solrevex.example.set.SimpleExampleSet;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Converts belt tables to the studio's example sets.
 */
public final class BeltConverter {

	private BeltConverter() {
	}

	/**
	 * Converts in the calling thread. Numeric columns become real attributes, nominal and text columns nominal ones,
	 * date-time columns real attributes of the milliseconds since the epoch; a column role becomes the special role
	 * of its lower-case name.
	 *
	 * @throws UnsupportedOperationException for a column of another type
	 */
	public static ExampleSet convertSequentially(IOTable ioTable) {
		Table table = ioTable.getTable();
		List<Attribute> attributes = new ArrayList<>();
		double[][] values = new double[table.height()][table.width()];
		for (int i = 0; i < table.width(); i++) {
			Column column = table.column(i);
			Column.TypeId type = column.type().id();
			Attribute attribute = new Attribute(table.label(i), type == Column.TypeId.NOMINAL || type == Column.TypeId.TEXT);
			attributes.add(attribute);
			double[] columnValues = new double[table.height()];
			if (MixedRowWriter.isNumeric(type)) {
				column.fill(columnValues, 0);
			} else if (attribute.isNominal() || type == Column.TypeId.DATE_TIME) {
				ObjectReader<Object> reader = Readers.objectReader(column, Object.class);
				for (int row = 0; row < table.height(); row++) {
					Object value = reader.read();
					columnValues[row] = value == null ? Double.NaN : attribute.isNominal()
							? attribute.getMapping().mapString((String) value) : ((Instant) value).toEpochMilli();
				}
			} else {
				throw new UnsupportedOperationException("Column " + table.label(i) + " of type " + type + " has no attribute type");
			}
			for (int row = 0; row < table.height(); row++) {
				values[row][i] = columnValues[row];
			}
		}
		ExampleTable exampleTable = new ExampleTable(attributes);
		for (double[] row : values) {
			exampleTable.addDataRow(row);
		}
		Attributes roles = new Attributes();
		for (Attribute attribute : attributes) {
			List<ColumnRole> role = table.getMetaData(attribute.getName(), ColumnRole.class);
			if (role.isEmpty()) {
				roles.addRegular(attribute);
			} else {
				roles.setSpecialAttribute(attribute, role.get(0).name().toLowerCase(Locale.ROOT));
			}
		}
		return new SimpleExampleSet(exampleTable, roles);
	}
}
