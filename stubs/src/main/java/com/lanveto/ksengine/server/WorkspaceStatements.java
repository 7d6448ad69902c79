/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * the statements on workspaces, their data tables and model files.
 */
package com.lanveto.ksengine.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Workspaces, data tables and model files. A workspace is a folder of the location, a data table its
 * {@link StoredTable#SUFFIX} file, a model its {@link #MODEL_SUFFIX} file.
 */
public final class WorkspaceStatements implements StatementHandler {

	/** The file suffix of a model in a workspace folder. */
	public static final String MODEL_SUFFIX = ".kdm";

	private static final String NAME = "\\[([^\\]]*)\\]";
	private static final String OBJECT = NAME + "\\." + NAME;

	private static final Pattern LIST = Pattern.compile("SELECT \\[(\\w+)\\] FROM OPENSCHEMA\\('(catalogs|tables|models)'"
			+ "(?:, '([^']*)')?\\)(?: WHERE (\\w+) = '((?:[^']|'')*)')?");
	private static final Pattern CREATE_DATABASE = Pattern.compile("CREATE DATABASE " + NAME);
	private static final Pattern RENAME_DATABASE = Pattern.compile("RENAME DATABASE " + NAME + " TO " + NAME);
	private static final Pattern DROP_DATABASE = Pattern.compile("IF DATABASE EXISTS \\('([^']*)'\\) DROP DATABASE " + NAME);
	private static final Pattern SELECT_TABLE = Pattern.compile("SELECT \\* FROM " + OBJECT);
	private static final Pattern RENAME = Pattern.compile("RENAME (TABLE|MODEL) " + OBJECT + " TO " + OBJECT);
	private static final Pattern DROP = Pattern.compile("DROP (TABLE|MODEL) " + OBJECT + " QUIETLY");

	@Override
	public Answer handle(String statement, Path location) throws IOException {
		Matcher matcher;
		if ((matcher = LIST.matcher(statement)).matches()) {
			return list(location, matcher);
		} else if ((matcher = CREATE_DATABASE.matcher(statement)).matches()) {
			Path workspace = location.resolve(matcher.group(1));
			if (Files.isDirectory(workspace)) {
				return Answer.error("Database " + matcher.group(1) + " already exists");
			}
			Files.createDirectories(workspace);
		} else if ((matcher = RENAME_DATABASE.matcher(statement)).matches()) {
			return move(location.resolve(matcher.group(1)), location.resolve(matcher.group(2)));
		} else if ((matcher = DROP_DATABASE.matcher(statement)).matches()) {
			if (Files.isDirectory(location.resolve(stripBrackets(matcher.group(1))))) {
				delete(location.resolve(matcher.group(2)));
			}
		} else if ((matcher = SELECT_TABLE.matcher(statement)).matches()) {
			Path file = location.resolve(matcher.group(1)).resolve(matcher.group(2) + StoredTable.SUFFIX);
			return Files.isRegularFile(file) ? answer(StoredTable.read(file)) : Answer.error("No table " + matcher.group(2));
		} else if ((matcher = RENAME.matcher(statement)).matches()) {
			String suffix = suffix(matcher.group(1));
			return move(location.resolve(matcher.group(2)).resolve(matcher.group(3) + suffix),
					location.resolve(matcher.group(4)).resolve(matcher.group(5) + suffix));
		} else if ((matcher = DROP.matcher(statement)).matches()) {
			delete(location.resolve(matcher.group(2)).resolve(matcher.group(3) + suffix(matcher.group(1))));
		} else {
			return null;
		}
		return Answer.empty();
	}

	/** The catalogs, tables or models OPENSCHEMA listing, each name in brackets, with an optional WHERE on the name. */
	private static Answer list(Path location, Matcher matcher) throws IOException {
		String column = matcher.group(1);
		String kind = matcher.group(2);
		Path folder = kind.equals("catalogs") ? location : location.resolve(stripBrackets(matcher.group(3)));
		if (!Files.isDirectory(folder)) {
			return Answer.error("Database " + folder.getFileName() + " does not exist");
		}
		String suffix = kind.equals("catalogs") ? "" : suffix(kind.equals("tables") ? "TABLE" : "MODEL");
		String wanted = matcher.group(5) == null ? null : stripBrackets(matcher.group(5).replace("''", "'"));
		List<List<String>> rows = new ArrayList<>();
		try (Stream<Path> files = Files.list(folder)) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				String fileName = file.getFileName().toString();
				boolean fits = suffix.isEmpty() ? Files.isDirectory(file) : Files.isRegularFile(file) && fileName.endsWith(suffix);
				String name = fits ? fileName.substring(0, fileName.length() - suffix.length()) : fileName;
				if (fits && (wanted == null || wanted.equals(name))) {
					rows.add(List.of("[" + name + "]"));
				}
			}
		}
		return Answer.table(List.of(column), List.of("xsd:string"), rows);
	}

	/** A stored table as a result table. */
	private static Answer answer(StoredTable table) {
		List<String> xsdTypes = new ArrayList<>();
		for (String type : table.types) {
			xsdTypes.add(type.equals(StoredTable.REAL) ? "xsd:double" : type.equals(StoredTable.INTEGER) ? "xsd:int"
					: type.equals(StoredTable.DATE_TIME) ? "xsd:dateTime" : type.equals(StoredTable.TIME) ? "xsd:time"
					: "xsd:string");
		}
		List<List<String>> rows = new ArrayList<>();
		for (Object[] row : table.rows) {
			List<String> values = new ArrayList<>();
			for (int i = 0; i < row.length; i++) {
				values.add(row[i] instanceof Double ? number((Double) row[i], table.types.get(i)) : row[i] == null ? null
						: row[i].toString());
			}
			rows.add(values);
		}
		return Answer.table(table.names, xsdTypes, rows);
	}

	private static String number(double value, String type) {
		if (Double.isInfinite(value)) {
			return value > 0 ? "INF" : "-INF";
		}
		return type.equals(StoredTable.INTEGER) ? Long.toString((long) value) : Double.toString(value);
	}

	private static Answer move(Path source, Path target) throws IOException {
		if (!Files.exists(source)) {
			return Answer.error(source.getFileName() + " does not exist");
		}
		if (Files.exists(target)) {
			return Answer.error(target.getFileName() + " already exists");
		}
		Files.move(source, target);
		return Answer.empty();
	}

	/** Deletes a file or folder, quietly if it does not exist. */
	private static void delete(Path path) throws IOException {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(path)) {
			for (Path each : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(each);
			}
		}
	}

	private static String suffix(String kind) {
		return kind.equals("TABLE") ? StoredTable.SUFFIX : MODEL_SUFFIX;
	}

	private static String stripBrackets(String name) {
		return name.replace("[", "").replace("]", "");
	}
}
