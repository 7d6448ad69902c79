/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * the statistics of a data table, counted from its rows.
 */
package com.lanveto.ksengine.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The statistics statements of the stand-in KS engine: the OPENSCHEMA listing of a data table's columns with their
 * cardinality and OLE DB data type code, and the row counts per {@code CASE} index of a table, with a WHERE or not.
 */
public final class StatisticsStatements implements StatementHandler {

	private static final Pattern COLUMNS = Pattern.compile("SELECT (.+?) from OPENSCHEMA\\('columns',\\s*"
			+ "'\\[?([^'\\]]*)]?',\\s*missing,\\s*'([^']*)'\\)\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern COUNTS = Pattern.compile("SELECT (CASE .*) AS \\[Index], cast\\(sum\\(1\\) as double\\)"
			+ " AS \\[Count] from TABLE \\[([^\\]]*)]\\.\\[([^\\]]*)] GROUP BY \\[Index](?: WHERE (.*))?",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The OLE DB data type code of each stored column type. */
	private static final Map<String, String> DATA_TYPES = Map.of(StoredTable.REAL, "5", StoredTable.INTEGER, "3",
			StoredTable.NOMINAL, "130", StoredTable.DATE_TIME, "135", StoredTable.TIME, "134");

	@Override
	public Answer handle(String statement, Path location) throws IOException {
		try {
			Matcher matcher;
			if ((matcher = COLUMNS.matcher(statement)).matches()) {
				StoredTable table = ModelStatements.table(location, matcher.group(2), matcher.group(3));
				List<List<String>> rows = new ArrayList<>();
				for (int column = 0; column < table.names.size(); column++) {
					int index = column;
					long cardinality = table.rows.stream().map(row -> row[index]).filter(Objects::nonNull).distinct()
							.count();
					rows.add(List.of(table.names.get(column), Long.toString(cardinality),
							DATA_TYPES.get(table.types.get(column))));
				}
				return ModelStatements.select(matcher.group(1), List.of("COLUMN_NAME", "COLUMN_CARDINALITY",
						"DATA_TYPE"), List.of("xsd:string", "xsd:int", "xsd:int"), rows);
			}
			if ((matcher = COUNTS.matcher(statement)).matches()) {
				StoredTable table = ModelStatements.table(location, matcher.group(2), matcher.group(3));
				ToIntFunction<Object[]> index = Expression.cases(matcher.group(1), table);
				Predicate<Object[]> where = matcher.group(4) == null ? row -> true
						: Expression.where(matcher.group(4), table);
				Map<Integer, Integer> counts = new TreeMap<>();
				table.rows.stream().filter(where).forEach(row -> counts.merge(index.applyAsInt(row), 1, Integer::sum));
				List<List<String>> rows = new ArrayList<>();
				counts.forEach((group, count) -> rows.add(List.of(group.toString(), Double.toString(count))));
				return Answer.table(List.of("Index", "Count"), List.of("xsd:int", "xsd:double"), rows);
			}
			return null;
		} catch (IllegalArgumentException e) {
			return Answer.error(e.getMessage());
		}
	}
}
