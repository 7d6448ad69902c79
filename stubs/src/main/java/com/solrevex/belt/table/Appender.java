/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.DateTimeColumn;
import com.solrevex.belt.execution.Context;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;

/**
 * Appends tables of the same columns one below the other.
 */
public final class Appender {

	private Appender() {
	}

	/**
	 * @param tables the tables, all with the labels and column types of the first, whose meta data the result keeps
	 * @param callback receives the progress in the studio, may be {@code null}; not called here
	 * @return the rows of all tables in one table
	 * @throws IllegalArgumentException if there is no table or the tables differ in their columns
	 */
	public static Table append(List<Table> tables, DoubleConsumer callback, Context context) {
		if (tables.isEmpty()) {
			throw new IllegalArgumentException("No tables to append");
		}
		Table first = tables.get(0);
		List<Column.TypeId> types = typesOf(first);
		int height = tables.stream().mapToInt(Table::height).sum();
		MixedRowWriter writer = Writers.mixedRowWriter(first.labels(), types, height, false);
		for (Table table : tables) {
			if (!table.labels().equals(first.labels()) || !typesOf(table).equals(types)) {
				throw new IllegalArgumentException("The tables to append differ in their columns");
			}
			appendRows(table, writer);
		}
		Table appended = writer.create();
		return new Table(first.labels(), appended.select().columns(), first.metaData(), height);
	}

	private static void appendRows(Table table, MixedRowWriter writer) {
		List<NumericReader> numericReaders = new ArrayList<>();
		List<ObjectReader<Object>> objectReaders = new ArrayList<>();
		for (int i = 0; i < table.width(); i++) {
			Column column = table.column(i);
			boolean numeric = MixedRowWriter.isNumeric(column.type().id());
			numericReaders.add(numeric ? Readers.numericReader(column) : null);
			objectReaders.add(numeric ? null : Readers.objectReader(column, Object.class));
			if (column instanceof DateTimeColumn && ((DateTimeColumn) column).hasSubSecondPrecision()) {
				writer.subSecondPrecision[i] = true;
			}
		}
		for (int row = 0; row < table.height(); row++) {
			writer.move();
			for (int i = 0; i < table.width(); i++) {
				if (numericReaders.get(i) != null) {
					writer.set(i, numericReaders.get(i).read());
				} else {
					writer.set(i, objectReaders.get(i).read());
				}
			}
		}
	}

	private static List<Column.TypeId> typesOf(Table table) {
		List<Column.TypeId> types = new ArrayList<>();
		for (int i = 0; i < table.width(); i++) {
			types.add(table.column(i).type().id());
		}
		return types;
	}
}
