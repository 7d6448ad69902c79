/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.DateTimeBuffer;
import com.solrevex.belt.buffer.NominalBuffer;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.buffer.TimeBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.type.RealArray;
import com.solrevex.belt.column.type.TextList;
import com.solrevex.belt.column.type.TextSet;
import com.solrevex.belt.util.Belt;

import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a table row by row: {@link #move()} starts the next row, the set methods fill its cells. Numeric types take
 * doubles (NaN = missing); nominal and text take String, date-time Instant, time LocalTime, text list TextList, text
 * set TextSet, real array RealArray ({@code null} = missing). A date-time column gets sub-second precision when one of
 * its instants has a fraction of a second.
 */
public final class MixedRowWriter {

	private final List<String> labels;
	private final List<Column.TypeId> types;
	private final boolean initialize;
	private final List<List<Object>> values = new ArrayList<>();
	final boolean[] subSecondPrecision;
	private int row = -1;

	MixedRowWriter(List<String> labels, List<Column.TypeId> types, int expectedRows, boolean initialize) {
		this.labels = labels;
		this.types = types;
		this.initialize = initialize;
		this.subSecondPrecision = new boolean[types.size()];
		for (int i = 0; i < types.size(); i++) {
			values.add(new ArrayList<>(expectedRows));
		}
	}

	/**
	 * Starts the next row.
	 */
	public void move() {
		row++;
		for (int i = 0; i < types.size(); i++) {
			values.get(i).add(isNumeric(types.get(i)) ? (initialize ? Double.NaN : 0.0) : null);
		}
	}

	public void set(int column, double value) {
		values.get(column).set(row, value);
	}

	public void set(int column, Object value) {
		values.get(column).set(row, value);
	}

	/**
	 * @return the table of the rows written
	 */
	public Table create() {
		int height = row + 1;
		TableBuilder builder = Builders.newTableBuilder(height);
		for (int i = 0; i < types.size(); i++) {
			builder.add(labels.get(i), toColumn(i, values.get(i), height));
		}
		return builder.build(Belt.defaultContext());
	}

	private Column toColumn(int column, List<Object> columnValues, int height) {
		switch (types.get(column)) {
			case REAL:
			case INTEGER_53_BIT:
				NumericBuffer numericBuffer = types.get(column) == Column.TypeId.REAL
						? Buffers.realBuffer(height, false) : Buffers.integer53BitBuffer(height, false);
				for (int i = 0; i < height; i++) {
					numericBuffer.set(i, (Double) columnValues.get(i));
				}
				return numericBuffer.toColumn();
			case NOMINAL:
				NominalBuffer nominalBuffer = Buffers.nominalBuffer(height, height);
				for (int i = 0; i < height; i++) {
					nominalBuffer.set(i, (String) columnValues.get(i));
				}
				return nominalBuffer.toColumn();
			case DATE_TIME:
				boolean precision = subSecondPrecision[column] || columnValues.stream()
						.anyMatch(value -> value != null && ((Instant) value).getNano() != 0);
				DateTimeBuffer dateTimeBuffer = Buffers.dateTimeBuffer(height, precision);
				for (int i = 0; i < height; i++) {
					dateTimeBuffer.set(i, (Instant) columnValues.get(i));
				}
				return dateTimeBuffer.toColumn();
			case TIME:
				TimeBuffer timeBuffer = Buffers.timeBuffer(height, false);
				for (int i = 0; i < height; i++) {
					timeBuffer.set(i, (LocalTime) columnValues.get(i));
				}
				return timeBuffer.toColumn();
			case TEXT:
				return toObjectColumn(Buffers.textBuffer(height), columnValues, String.class);
			case TEXT_LIST:
				return toObjectColumn(Buffers.textlistBuffer(height), columnValues, TextList.class);
			case TEXT_SET:
				return toObjectColumn(Buffers.textsetBuffer(height), columnValues, TextSet.class);
			default:
				return toObjectColumn(Buffers.realarrayBuffer(height), columnValues, RealArray.class);
		}
	}

	private static <T> Column toObjectColumn(ObjectBuffer<T> buffer, List<Object> columnValues, Class<T> type) {
		for (int i = 0; i < columnValues.size(); i++) {
			buffer.set(i, type.cast(columnValues.get(i)));
		}
		return buffer.toColumn();
	}

	static boolean isNumeric(Column.TypeId type) {
		return type == Column.TypeId.REAL || type == Column.TypeId.INTEGER_53_BIT;
	}
}
