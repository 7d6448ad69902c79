/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * a data table in the workspace folder, in the plain text form that the stand-in table writer writes.
 */
package com.lanveto.ksengine.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A data table of a workspace. The file holds a line of tab-separated column names, a line of their types
 * ({@link #REAL}, {@link #INTEGER}, {@link #NOMINAL}, {@link #DATE_TIME}, {@link #TIME}), then one line a row.
 * A missing value is written {@code \N}; a backslash, tab or line break in a value as {@code \\}, {@code \t},
 * {@code \n}. Values are held as Double (real, integer), String (nominal), Instant (date-time) or LocalTime (time).
 */
public final class StoredTable {

	public static final String REAL = "real";
	public static final String INTEGER = "integer";
	public static final String NOMINAL = "nominal";
	public static final String DATE_TIME = "date-time";
	public static final String TIME = "time";

	/** The file suffix of a data table in a workspace folder. */
	public static final String SUFFIX = ".rmhdf5table";

	private static final String MISSING = "\\N";

	public final List<String> names;
	public final List<String> types;
	public final List<Object[]> rows;

	public StoredTable(List<String> names, List<String> types, List<Object[]> rows) {
		this.names = names;
		this.types = types;
		this.rows = rows;
	}

	/** @return the index of the named column, -1 if there is none */
	public int indexOf(String name) {
		return names.indexOf(name);
	}

	public static StoredTable read(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		List<String> names = split(lines.get(0)).stream().map(StoredTable::unescape).toList();
		List<String> types = split(lines.get(1));
		List<Object[]> rows = new ArrayList<>();
		for (String line : lines.subList(2, lines.size())) {
			List<String> fields = split(line);
			Object[] row = new Object[names.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = parse(fields.get(i), types.get(i));
			}
			rows.add(row);
		}
		return new StoredTable(names, types, rows);
	}

	public void write(Path file) throws IOException {
		List<String> lines = new ArrayList<>();
		lines.add(join(names.stream().map(StoredTable::escape).toList()));
		lines.add(join(types));
		for (Object[] row : rows) {
			List<String> fields = new ArrayList<>();
			for (int i = 0; i < row.length; i++) {
				fields.add(format(row[i], types.get(i)));
			}
			lines.add(join(fields));
		}
		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	private static Object parse(String field, String type) {
		if (MISSING.equals(field)) {
			return null;
		}
		String value = unescape(field);
		switch (type) {
			case REAL:
			case INTEGER:
				return Double.parseDouble(value);
			case DATE_TIME:
				return Instant.parse(value);
			case TIME:
				return LocalTime.parse(value);
			default:
				return value;
		}
	}

	private static String format(Object value, String type) {
		if (value == null) {
			return MISSING;
		}
		if (INTEGER.equals(type)) {
			double number = (Double) value;
			return Double.isFinite(number) ? Long.toString((long) number) : Double.toString(number);
		}
		return escape(value.toString());
	}

	private static String join(List<String> fields) {
		return String.join("\t", fields);
	}

	private static List<String> split(String line) {
		return List.of(line.split("\t", -1));
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	private static String unescape(String value) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				result.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
