/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * the WHERE and CASE expressions of its statements, evaluated on the rows of a data table.
 */
package com.lanveto.ksengine.server;

import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WHERE condition or a {@code CASE WHEN ... THEN i ELSE n END} of the stand-in KS engine: columns {@code [col]}
 * compared with {@code = < <= > >=} to numbers, {@code {datetime}}, {@code {inf}} or {@code 'text'}; {@code IN},
 * {@code NOT IN}, {@code IS null}, {@code IS NOT null}; AND, OR and parentheses, AND binding tighter than OR.
 */
final class Expression {

	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(\\[[^\\]]*]|'(?:[^']|'')*'|\\{[^}]*}|\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?|<=|>=|[-=<>(),]|\\w+)");

	private final List<String> tokens = new ArrayList<>();
	private final StoredTable table;
	private int position;

	private Expression(String text, StoredTable table) {
		this.table = table;
		Matcher matcher = TOKEN.matcher(text);
		int end = 0;
		while (matcher.find() && matcher.start() == end) {
			tokens.add(matcher.group(1));
			end = matcher.end();
		}
		if (!text.substring(end).isBlank()) {
			throw new IllegalArgumentException("Syntax error near: " + text.substring(end));
		}
	}

	/** @return the rows' test of a WHERE condition */
	static Predicate<Object[]> where(String text, StoredTable table) {
		Expression expression = new Expression(text, table);
		Predicate<Object[]> condition = expression.or();
		expression.expectEnd();
		return condition;
	}

	/** @return the index that a {@code CASE WHEN ... THEN i ELSE n END} gives a row */
	static ToIntFunction<Object[]> cases(String text, StoredTable table) {
		Expression expression = new Expression(text, table);
		expression.accept("CASE");
		List<Predicate<Object[]>> conditions = new ArrayList<>();
		List<Integer> indices = new ArrayList<>();
		while (expression.accept("WHEN")) {
			conditions.add(expression.or());
			expression.expect("THEN");
			indices.add(Integer.parseInt(expression.next()));
		}
		expression.expect("ELSE");
		int otherwise = Integer.parseInt(expression.next());
		expression.accept("END");
		expression.expectEnd();
		return row -> {
			for (int i = 0; i < conditions.size(); i++) {
				if (conditions.get(i).test(row)) {
					return indices.get(i);
				}
			}
			return otherwise;
		};
	}

	/**
	 * Compares a stored value with a literal's text, as a number, a date-time, a time of day or a text, after the
	 * value's kind.
	 */
	static int compare(Object value, String literal) {
		if (value instanceof Double) {
			return Double.compare((Double) value, Double.parseDouble(literal));
		}
		if (value instanceof Instant) {
			return ((Instant) value).compareTo(Instant.parse(literal));
		}
		if (value instanceof LocalTime) {
			return ((LocalTime) value).compareTo(LocalTime.parse(literal));
		}
		return value.toString().compareTo(literal);
	}

	/** @return the text of a stored value, a whole number without a fraction */
	static String format(Object value) {
		if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
			return Long.toString(((Double) value).longValue());
		}
		return value.toString();
	}

	private Predicate<Object[]> or() {
		Predicate<Object[]> result = and();
		while (accept("OR")) {
			result = result.or(and());
		}
		return result;
	}

	private Predicate<Object[]> and() {
		Predicate<Object[]> result = primary();
		while (accept("AND")) {
			result = result.and(primary());
		}
		return result;
	}

	private Predicate<Object[]> primary() {
		if (accept("(")) {
			Predicate<Object[]> result = or();
			expect(")");
			return result;
		}
		String name = next();
		int column = name.startsWith("[") ? table.indexOf(name.substring(1, name.length() - 1)) : -1;
		if (column < 0) {
			throw new IllegalArgumentException("Unknown column " + name);
		}
		if (accept("IS")) {
			boolean not = accept("NOT");
			expect("NULL");
			return row -> (row[column] == null) != not;
		}
		boolean not = accept("NOT");
		if (accept("IN")) {
			expect("(");
			List<String> literals = new ArrayList<>();
			do {
				literals.add(literal());
			} while (accept(","));
			expect(")");
			return row -> row[column] != null
					&& literals.stream().anyMatch(literal -> compare(row[column], literal) == 0) != not;
		}
		String operator = next();
		String literal = literal();
		return row -> row[column] != null && holds(operator, compare(row[column], literal));
	}

	private static boolean holds(String operator, int comparison) {
		switch (operator) {
			case "=":
				return comparison == 0;
			case "<":
				return comparison < 0;
			case "<=":
				return comparison <= 0;
			case ">":
				return comparison > 0;
			case ">=":
				return comparison >= 0;
			default:
				throw new IllegalArgumentException("Unknown operator " + operator);
		}
	}

	private String literal() {
		String token = next();
		if (token.equals("-")) {
			return "-" + literal();
		}
		if (token.startsWith("'")) {
			return token.substring(1, token.length() - 1).replace("''", "'");
		}
		if (token.startsWith("{")) {
			String inner = token.substring(1, token.length() - 1);
			return inner.equalsIgnoreCase("inf") ? "Infinity" : inner;
		}
		return token;
	}

	private boolean accept(String keyword) {
		if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(keyword)) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(String keyword) {
		if (!accept(keyword)) {
			throw new IllegalArgumentException("Expected " + keyword + " at token " + (position + 1));
		}
	}

	private void expectEnd() {
		if (position < tokens.size()) {
			throw new IllegalArgumentException("Unexpected " + tokens.get(position));
		}
	}

	private String next() {
		if (position >= tokens.size()) {
			throw new IllegalArgumentException("Unexpected end of expression");
		}
		return tokens.get(position++);
	}
}
