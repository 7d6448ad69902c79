/*
 * Plain stand-in for the SolreVex studio's table writer, the host's implementation of the KS engine bridge's
 * TableWriter, which can't be had: it writes a belt table to the data file that the stand-in KS engine reads.
 */
package com.lanveto.ksengine.server;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Table;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a belt {@link Table} as a {@link StoredTable}; use {@code StoredTableWriter::writeTable} as the bridge's
 * TableWriter. Real and integer columns, nominal and text columns, date-time and time columns can be written.
 */
public final class StoredTableWriter {

	private StoredTableWriter() {
	}

	/**
	 * @param table
	 * 		the table to write
	 * @param path
	 * 		the data file
	 * @throws UncheckedIOException
	 * 		if the file can't be written
	 * @throws IllegalArgumentException
	 * 		for a column of another type
	 */
	public static void writeTable(Table table, Path path) {
		List<String> types = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		for (int row = 0; row < table.height(); row++) {
			rows.add(new Object[table.width()]);
		}
		for (int index = 0; index < table.width(); index++) {
			Column column = table.column(index);
			Column.TypeId typeId = column.type().id();
			if (typeId == Column.TypeId.REAL || typeId == Column.TypeId.INTEGER_53_BIT) {
				types.add(typeId == Column.TypeId.REAL ? StoredTable.REAL : StoredTable.INTEGER);
				NumericReader reader = Readers.numericReader(column);
				for (Object[] row : rows) {
					double value = reader.read();
					row[index] = Double.isNaN(value) ? null : value;
				}
			} else {
				Class<?> type = typeId == Column.TypeId.DATE_TIME ? Instant.class : typeId == Column.TypeId.TIME
						? LocalTime.class : String.class;
				if (type == String.class && typeId != Column.TypeId.NOMINAL && typeId != Column.TypeId.TEXT) {
					throw new IllegalArgumentException("Column " + table.label(index) + " of type " + typeId
							+ " can't be written");
				}
				types.add(type == Instant.class ? StoredTable.DATE_TIME : type == LocalTime.class ? StoredTable.TIME
						: StoredTable.NOMINAL);
				ObjectReader<?> reader = Readers.objectReader(column, type);
				for (Object[] row : rows) {
					row[index] = reader.read();
				}
			}
		}
		try {
			new StoredTable(table.labels(), types, rows).write(path);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
