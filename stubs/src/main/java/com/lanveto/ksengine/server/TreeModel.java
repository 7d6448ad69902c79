/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * a decision-tree model, grown from a data table with a plain entropy measure, stored in a plain text file.
 */
package com.lanveto.ksengine.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * A tree model of the stand-in KS engine. Its variables are the model's columns in the order of CREATE (a variable's
 * index is its position plus one). A node holds the target's distribution and its candidate splits, one per
 * independent column, ranked by the ratio of the target's entropy (variance for a continuous target) that the split
 * explains; the active split's branches lead to the child nodes. The file holds one line per parameter, variable,
 * node, split and branch, tab-separated and URL-encoded, the tree depth first.
 */
final class TreeModel {

	static final String DEPENDENT = "dependent";
	static final String INDEPENDENT = "independent";
	static final String CONTINUOUS = "continuous";
	static final String ORDERED = "ordered";
	static final String UNORDERED = "unordered";

	private static final String MISSING = "Missing";

	/** A model column. */
	static final class Variable {
		final String name;
		final String state;
		final String grouping;
		final String display;

		Variable(String name, String state, String grouping, String display) {
			this.name = name;
			this.state = state;
			this.grouping = grouping;
			this.display = display;
		}
	}

	/** A node: its total, the target's distribution as (name, type, value) triples, and its candidate splits. */
	static final class Node {
		final String id;
		int total;
		final List<String[]> distribution = new ArrayList<>();
		final List<Split> splits = new ArrayList<>();

		Node(String id) {
			this.id = id;
		}

		Split activeSplit() {
			return splits.stream().filter(split -> split.active).findFirst().orElse(null);
		}
	}

	/** A split of a node on one variable. */
	static final class Split {
		final int variable;
		boolean active;
		double ratio;
		final List<Branch> branches = new ArrayList<>();

		Split(int variable) {
			this.variable = variable;
		}
	}

	/**
	 * A branch: value ranges as (type, from, closed|open, to, closed|open), listed values with their counts, and
	 * whether it holds the missing values.
	 */
	static final class Branch {
		String label = "";
		final List<String[]> ranges = new ArrayList<>();
		final List<String> values = new ArrayList<>();
		final List<Integer> valueCounts = new ArrayList<>();
		boolean missing;
		int missingCount;
		Node child;

		boolean contains(Object value) {
			if (value == null) {
				return missing;
			}
			for (String[] range : ranges) {
				int from = Expression.compare(value, range[1]);
				int to = Expression.compare(value, range[3]);
				if ((from > 0 || from == 0 && "closed".equals(range[2]))
						&& (to < 0 || to == 0 && "closed".equals(range[4]))) {
					return true;
				}
			}
			return values.stream().anyMatch(listed -> Expression.compare(value, listed) == 0);
		}

		/** @return the rows whose value in the column this branch contains */
		List<Object[]> rowsIn(List<Object[]> rows, int column) {
			return rows.stream().filter(row -> contains(row[column])).collect(Collectors.toList());
		}
	}

	final List<Variable> variables = new ArrayList<>();
	final Map<String, String> parameters = new LinkedHashMap<>();
	Node root;

	/** @return the index of the named variable, 0 if there is none */
	int variableIndex(String name) {
		for (int i = 0; i < variables.size(); i++) {
			if (variables.get(i).name.equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	Variable target() {
		return variables.stream().filter(variable -> DEPENDENT.equals(variable.state)).findFirst().orElseThrow();
	}

	/** @return the node with the id, {@code null} if the tree has none */
	Node find(String id) {
		List<Branch> path = path(id);
		return path == null ? null : path.isEmpty() ? root : path.get(path.size() - 1).child;
	}

	/** @return the branches from the root to the node with the id, {@code null} if the tree has none */
	List<Branch> path(String id) {
		return root == null ? null : path(root, id);
	}

	private static List<Branch> path(Node node, String id) {
		if (node.id.equals(id)) {
			return new ArrayList<>();
		}
		for (Split split : node.splits) {
			for (Branch branch : split.branches) {
				List<Branch> path = path(branch.child, id);
				if (path != null) {
					path.add(0, branch);
					return path;
				}
			}
		}
		return null;
	}

	/** @return the rows of the table that reach the node with the id */
	List<Object[]> rowsAt(String id, StoredTable table) {
		List<Object[]> rows = trainingRows(table);
		Node node = root;
		for (Branch branch : path(id)) {
			int column = column(table, variables.get(splitOf(node, branch).variable - 1));
			rows = branch.rowsIn(rows, column);
			node = branch.child;
		}
		return rows;
	}

	private static Split splitOf(Node node, Branch branch) {
		return node.splits.stream().filter(split -> split.branches.contains(branch)).findFirst().orElseThrow();
	}

	/** @return the rows that train the model: for a continuous target, those where it is not missing */
	List<Object[]> trainingRows(StoredTable table) {
		int target = column(table, target());
		boolean continuous = CONTINUOUS.equals(target().grouping);
		return table.rows.stream().filter(row -> !continuous || row[target] != null).collect(Collectors.toList());
	}

	/**
	 * Grows a node from the rows that reach it: its distribution, its candidate splits on the usable variables, and,
	 * down to the given number of levels, the best split's children.
	 */
	Node grow(String id, List<Object[]> rows, StoredTable table, List<Integer> usable, int levels) {
		Node node = leaf(id, rows, table);
		if (rows.size() < number("GrowAutomaticStopSize", 3) || rows.size() < 2) {
			return node;
		}
		for (int variable : usable) {
			Split split = candidate(id, variable, rows, table);
			if (split != null) {
				node.splits.add(split);
			}
		}
		node.splits.sort(Comparator.comparingDouble((Split split) -> split.ratio).reversed());
		if (levels > 0 && !node.splits.isEmpty() && node.splits.get(0).ratio > 0) {
			Split best = node.splits.get(0);
			best.active = true;
			growChildren(best, rows, table, usable, levels - 1);
		}
		return node;
	}

	/** Replaces the leaf children of a split with children grown from the rows down the given levels. */
	void growChildren(Split split, List<Object[]> rows, StoredTable table, List<Integer> usable, int levels) {
		int column = column(table, variables.get(split.variable - 1));
		for (Branch branch : split.branches) {
			branch.child = grow(branch.child.id, branch.rowsIn(rows, column), table, usable, levels);
		}
	}

	/** @return a split of the rows on the variable, {@code null} if it makes less than two branches */
	private Split candidate(String id, int variable, List<Object[]> rows, StoredTable table) {
		Variable splitter = variables.get(variable - 1);
		int column = column(table, splitter);
		List<Object> present = rows.stream().map(row -> row[column]).filter(value -> value != null)
				.collect(Collectors.toList());
		Split split = new Split(variable);
		if (UNORDERED.equals(splitter.grouping)) {
			for (String value : present.stream().map(Expression::format).collect(Collectors.toCollection(TreeSet::new))) {
				Branch branch = new Branch();
				branch.label = value;
				branch.values.add(value);
				split.branches.add(branch);
			}
		} else {
			List<Object> distinct = present.stream().distinct().sorted(TreeModel::order).collect(Collectors.toList());
			if (distinct.size() < 2) {
				return null;
			}
			String type = valueType(distinct.get(0));
			String low = Expression.format(distinct.get(0));
			String high = Expression.format(distinct.get(distinct.size() - 1));
			double bestRatio = Double.NEGATIVE_INFINITY;
			int step = Math.max(1, distinct.size() / 100);
			for (int i = 1; i < distinct.size(); i += step) {
				String threshold = Expression.format(distinct.get(i));
				Branch lower = range(type, low, "closed", threshold, "open");
				Branch upper = range(type, threshold, "closed", high, "closed");
				double ratio = ratio(rows, table, column, List.of(lower, upper));
				if (ratio > bestRatio) {
					bestRatio = ratio;
					split.branches.clear();
					split.branches.addAll(List.of(lower, upper));
				}
			}
		}
		if (present.size() < rows.size()) {
			Branch missing = new Branch();
			missing.label = MISSING;
			missing.missing = true;
			split.branches.add(missing);
		}
		if (split.branches.size() < 2) {
			return null;
		}
		split.ratio = ratio(rows, table, column, split.branches);
		for (int i = 0; i < split.branches.size(); i++) {
			Branch branch = split.branches.get(i);
			count(branch, rows, column);
			branch.child = leaf(id + "." + variable + "/" + (i + 1), branch.rowsIn(rows, column), table);
		}
		return split;
	}

	private static Branch range(String type, String from, String fromKind, String to, String toKind) {
		Branch branch = new Branch();
		branch.ranges.add(new String[]{type, from, fromKind, to, toKind});
		branch.label = (fromKind.equals("closed") ? "[" : "(") + from + "," + to + (toKind.equals("closed") ? "]" : ")");
		return branch;
	}

	/** Counts the rows of each listed value of a branch, and its missing ones. */
	static void count(Branch branch, List<Object[]> rows, int column) {
		branch.valueCounts.clear();
		for (String value : branch.values) {
			branch.valueCounts.add((int) rows.stream().filter(row -> row[column] != null
					&& Expression.compare(row[column], value) == 0).count());
		}
		branch.missingCount = branch.missing ? (int) rows.stream().filter(row -> row[column] == null).count() : 0;
	}

	/** @return a node without splits holding the target's distribution over the rows */
	Node leaf(String id, List<Object[]> rows, StoredTable table) {
		Node node = new Node(id);
		node.total = rows.size();
		int target = column(table, target());
		if (CONTINUOUS.equals(target().grouping)) {
			double[] values = rows.stream().mapToDouble(row -> (Double) row[target]).toArray();
			double mean = Arrays.stream(values).average().orElse(0);
			node.distribution.add(new String[]{"mean", "real", Double.toString(mean)});
			node.distribution.add(new String[]{"std-dev", "real", Double.toString(Math.sqrt(variance(values)))});
		} else {
			Map<String, Integer> counts = new TreeMap<>();
			rows.forEach(row -> counts.merge(row[target] == null ? "" : Expression.format(row[target]), 1, Integer::sum));
			counts.forEach((name, count) -> node.distribution.add(name.isEmpty()
					? new String[]{MISSING, "missing", Integer.toString(count)}
					: new String[]{name, "string", Integer.toString(count)}));
		}
		return node;
	}

	/** @return the share of the target's impurity that the branches explain, 0 if the rows are pure */
	double ratio(List<Object[]> rows, StoredTable table, int column, List<Branch> branches) {
		double impurity = impurity(rows, table);
		if (impurity <= 0) {
			return 0;
		}
		double remaining = 0;
		for (Branch branch : branches) {
			List<Object[]> branchRows = branch.rowsIn(rows, column);
			remaining += branchRows.size() * impurity(branchRows, table) / rows.size();
		}
		return (impurity - remaining) / impurity;
	}

	/** @return the entropy of the target's values over the rows, their variance for a continuous target */
	private double impurity(List<Object[]> rows, StoredTable table) {
		int target = column(table, target());
		if (CONTINUOUS.equals(target().grouping)) {
			return variance(rows.stream().mapToDouble(row -> (Double) row[target]).toArray());
		}
		Map<String, Long> counts = rows.stream().collect(Collectors.groupingBy(row -> String.valueOf(row[target]),
				Collectors.counting()));
		double entropy = 0;
		for (long count : counts.values()) {
			double share = (double) count / rows.size();
			entropy -= share * Math.log(share) / Math.log(2);
		}
		return entropy;
	}

	private static double variance(double[] values) {
		double mean = Arrays.stream(values).average().orElse(0);
		return Arrays.stream(values).map(value -> (value - mean) * (value - mean)).average().orElse(0);
	}

	/** @return the SCHEMARENDER text: one attribute a variable */
	String renderSchema() {
		StringBuilder xml = new StringBuilder("<input>");
		for (int i = 0; i < variables.size(); i++) {
			Variable variable = variables.get(i);
			xml.append("<attribute index='").append(i + 1).append("' name='").append(Answer.escape(variable.name))
					.append("'><state>").append(variable.state).append("</state><attribute-settings><display>")
					.append(variable.display).append("</display><grouping>").append(variable.grouping)
					.append("</grouping></attribute-settings></attribute>");
		}
		return xml.append("</input>").toString();
	}

	/**
	 * @param ids
	 * 		whether the nodes carry their ids
	 * @param fullDepth
	 * 		whether all levels are shown, else the node and its children
	 * @param candidates
	 * 		whether the inactive candidate splits are shown too (without their children)
	 * @param splitParameters
	 * 		whether the splits carry their split-parameters
	 * @return the NODERENDER text of the node
	 */
	String renderNodes(Node start, boolean ids, boolean fullDepth, boolean candidates, boolean splitParameters) {
		StringBuilder xml = new StringBuilder();
		renderNode(xml, start, null, false, ids, fullDepth ? Integer.MAX_VALUE : 1, candidates, splitParameters);
		return xml.toString();
	}

	private void renderNode(StringBuilder xml, Node node, Branch branch, boolean range, boolean ids, int levels,
			boolean candidates, boolean splitParameters) {
		boolean continuous = CONTINUOUS.equals(target().grouping);
		xml.append(ids ? "<node node-id=\"" + node.id + "\">" : "<node>").append("<node-outcome DV=\"")
				.append(variableIndex(target().name)).append("\"><node-dist type=\"non-weighted\"><total>")
				.append(node.total).append("</total>").append(continuous ? "<continuous-dist type=\"real\">"
						: "<discrete-dist>");
		for (String[] value : node.distribution) {
			xml.append(continuous ? "<" + value[0] + ">" + value[2] + "</" + value[0] + ">" : "<value name=\""
					+ Answer.escape(value[0]) + "\" type=\"" + value[1] + "\">" + value[2] + "</value>");
		}
		xml.append(continuous ? "</continuous-dist>" : "</discrete-dist>").append("</node-dist></node-outcome>");
		if (branch != null) {
			renderBranch(xml, branch, range);
		}
		for (Split split : node.splits) {
			if (!split.active && !candidates) {
				continue;
			}
			xml.append("<split IV=\"").append(split.variable).append("\">");
			if (splitParameters) {
				xml.append("<split-parameters><value name=\"").append(continuous ? "ratio variance" : "ratio entropy")
						.append("\" type=\"real\">").append(split.ratio).append("</value></split-parameters>");
			}
			boolean ranges = !UNORDERED.equals(variables.get(split.variable - 1).grouping);
			for (Branch child : split.active && levels > 0 ? split.branches : List.<Branch>of()) {
				renderNode(xml, child.child, child, ranges, ids, levels - 1, candidates, splitParameters);
			}
			xml.append("</split>");
		}
		xml.append("</node>");
	}

	private static void renderBranch(StringBuilder xml, Branch branch, boolean range) {
		String type = range ? "range" : "list";
		xml.append("<branch-values type=\"").append(type).append('"')
				.append(branch.label.isEmpty() ? "" : " label=\"" + Answer.escape(branch.label) + '"').append('>');
		StringBuilder frequencies = new StringBuilder();
		if (branch.missing) {
			xml.append(range ? "<value type=\"missing\">" : "<value name=\"" + MISSING + "\" type=\"missing\">")
					.append(MISSING).append("</value>");
			frequencies.append(frequency(branch.missingCount));
		}
		for (String[] bounds : branch.ranges) {
			xml.append("<value type=\"").append(bounds[0]).append("\"><").append(bounds[2]).append('>')
					.append(Answer.escape(bounds[1])).append("</").append(bounds[2]).append("><").append(bounds[4])
					.append('>').append(Answer.escape(bounds[3])).append("</").append(bounds[4]).append("></value>");
		}
		for (int i = 0; i < branch.values.size(); i++) {
			String value = Answer.escape(branch.values.get(i));
			xml.append("<value name=\"").append(value).append("\" type=\"string\">").append(value).append("</value>");
			frequencies.append(frequency(branch.valueCounts.get(i)));
		}
		xml.append("</branch-values><branch-frequencies type=\"").append(type).append("\">")
				.append(range ? frequency(branch.child.total) : frequencies).append("</branch-frequencies>");
	}

	private static String frequency(int count) {
		return "<frequency unweighted=\"" + count + "\" weighted=\"" + count + "\"/>";
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int order(Object first, Object second) {
		return ((Comparable) first).compareTo(second);
	}

	/** @return the KS value type of a stored value */
	static String valueType(Object value) {
		return value instanceof Instant ? "time-stamp" : value instanceof LocalTime ? "time-of-day"
				: value instanceof Double ? "real" : "string";
	}

	static int column(StoredTable table, Variable variable) {
		int column = table.indexOf(variable.name);
		if (column < 0) {
			throw new IllegalArgumentException("Column " + variable.name + " is not in the data");
		}
		return column;
	}

	/** @return a numeric parameter, or the default if it is not set */
	double number(String parameter, double defaultValue) {
		String value = parameters.get(parameter);
		return value == null ? defaultValue : Double.parseDouble(value);
	}

	static TreeModel read(Path file) throws IOException {
		TreeModel model = new TreeModel();
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lines.add(Arrays.stream(line.split("\t", -1)).map(field -> URLDecoder.decode(field,
					StandardCharsets.UTF_8)).toArray(String[]::new));
		}
		int[] position = {0};
		while (position[0] < lines.size()) {
			String[] fields = lines.get(position[0]);
			switch (fields[0]) {
				case "parameter":
					model.parameters.put(fields[1], fields[2]);
					position[0]++;
					break;
				case "variable":
					model.variables.add(new Variable(fields[1], fields[2], fields[3], fields[4]));
					position[0]++;
					break;
				case "node":
					model.root = readNode(lines, position);
					break;
				default:
					throw new IOException("Not a model file of this engine: " + file.getFileName());
			}
		}
		return model;
	}

	private static Node readNode(List<String[]> lines, int[] position) {
		String[] fields = lines.get(position[0]++);
		Node node = new Node(fields[1]);
		node.total = Integer.parseInt(fields[2]);
		for (int i = 4; i + 2 < fields.length; i += 3) {
			node.distribution.add(new String[]{fields[i], fields[i + 1], fields[i + 2]});
		}
		for (int s = Integer.parseInt(fields[3]); s > 0; s--) {
			String[] splitFields = lines.get(position[0]++);
			Split split = new Split(Integer.parseInt(splitFields[1]));
			split.active = Boolean.parseBoolean(splitFields[2]);
			split.ratio = Double.parseDouble(splitFields[3]);
			for (int b = Integer.parseInt(splitFields[4]); b > 0; b--) {
				String[] branchFields = lines.get(position[0]++);
				Branch branch = new Branch();
				branch.label = branchFields[1];
				branch.missing = Boolean.parseBoolean(branchFields[2]);
				branch.missingCount = Integer.parseInt(branchFields[3]);
				int field = 5;
				for (int r = Integer.parseInt(branchFields[4]); r > 0; r--, field += 5) {
					branch.ranges.add(Arrays.copyOfRange(branchFields, field, field + 5));
				}
				for (int v = Integer.parseInt(branchFields[field++]); v > 0; v--, field += 2) {
					branch.values.add(branchFields[field]);
					branch.valueCounts.add(Integer.parseInt(branchFields[field + 1]));
				}
				branch.child = readNode(lines, position);
				split.branches.add(branch);
			}
			node.splits.add(split);
		}
		return node;
	}

	void write(Path file) throws IOException {
		List<String> lines = new ArrayList<>();
		parameters.forEach((name, value) -> lines.add(line("parameter", name, value)));
		variables.forEach(variable -> lines.add(line("variable", variable.name, variable.state, variable.grouping,
				variable.display)));
		if (root != null) {
			writeNode(root, lines);
		}
		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	private static void writeNode(Node node, List<String> lines) {
		List<String> fields = new ArrayList<>(List.of("node", node.id, Integer.toString(node.total),
				Integer.toString(node.splits.size())));
		node.distribution.forEach(value -> fields.addAll(List.of(value)));
		lines.add(line(fields.toArray(new String[0])));
		for (Split split : node.splits) {
			lines.add(line("split", Integer.toString(split.variable), Boolean.toString(split.active),
					Double.toString(split.ratio), Integer.toString(split.branches.size())));
			for (Branch branch : split.branches) {
				List<String> branchFields = new ArrayList<>(List.of("branch", branch.label,
						Boolean.toString(branch.missing), Integer.toString(branch.missingCount),
						Integer.toString(branch.ranges.size())));
				branch.ranges.forEach(range -> branchFields.addAll(List.of(range)));
				branchFields.add(Integer.toString(branch.values.size()));
				for (int i = 0; i < branch.values.size(); i++) {
					branchFields.add(branch.values.get(i));
					branchFields.add(Integer.toString(branch.valueCounts.get(i)));
				}
				lines.add(line(branchFields.toArray(new String[0])));
				writeNode(branch.child, lines);
			}
		}
	}

	private static String line(String... fields) {
		return Arrays.stream(fields).map(field -> URLEncoder.encode(field, StandardCharsets.UTF_8))
				.collect(Collectors.joining("\t"));
	}
}
