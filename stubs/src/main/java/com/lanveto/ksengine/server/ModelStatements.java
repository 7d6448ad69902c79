/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * the statements that create, train, render and edit its decision-tree models.
 */
package com.lanveto.ksengine.server;

import com.solrevex.io.process.XMLTools;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The tree-model statements of the stand-in KS engine: CREATE MINING MODEL, ALTER MODEL, INSERT INTO (training, partial
 * training, a forced split {@code from xml}), DELETE of a node's children, UPDATE ... NODE_ACTIVE, BEGIN, COMMIT and
 * ROLLBACK TRANSACTION, SCHEMARENDER, NODERENDER and the OPENSCHEMA listings of a model's parameters and variables.
 */
public final class ModelStatements implements StatementHandler {

	private static final String NAME = "\\[([^\\]]*)]\\.\\[([^\\]]*)]";

	private static final Pattern CREATE = Pattern.compile("CREATE MINING MODEL " + NAME
			+ " \\((.*)\\) Using \\[[^\\]]*] \\((.*)\\) FROM " + NAME + "\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ALTER = Pattern.compile("ALTER MODEL " + NAME + " (.*)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern DEFINE = Pattern.compile("define parameter (\\w+) = ('[^']*'|[^,]*)",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern TRAIN = Pattern.compile("INSERT INTO " + NAME + " FROM \\(SELECT (.*) FROM TABLE "
			+ NAME + "\\)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TRAIN_PARTIAL = Pattern.compile("INSERT INTO MODEL " + NAME
			+ " WHERE (.*?) (?:from xml '([^']*)' )?SELECT (.*) FROM TABLE " + NAME + "\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern NODE_NAME = Pattern.compile("node_unique_name\\s*=\\s*'([^']*)'",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern DELETE = Pattern.compile("DELETE \\* FROM MODEL " + NAME
			+ " WHERE parent_unique_name='([^']*)'\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern UPDATE = Pattern.compile("\\s*UPDATE MODEL " + NAME
			+ " set NODE_ACTIVE = (true|false) where (PARENT_UNIQUE_NAME|NODE_UNIQUE_NAME) = '([^']*)'\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern TRANSACTION = Pattern.compile("(BEGIN|COMMIT|ROLLBACK) TRANSACTION ON MODEL " + NAME
			+ "(?: WINDOW \\d+)?\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern SCHEMA_RENDER = Pattern.compile("SELECT SCHEMARENDER\\('" + NAME + "'\\)\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern NODE_RENDER = Pattern.compile("SELECT NODERENDER\\('" + NAME
			+ "', '([:@=!%]*)([^']*)'\\)\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern MODEL_SCHEMA = Pattern.compile("SELECT (.+?) FROM OPENSCHEMA\\("
			+ "'(model_parameters|variables)',\\s*'\\[?([^'\\]]*)]?',\\s*missing,\\s*'([^']*)'\\)\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern COLUMN = Pattern.compile("\\[([^\\]]*)] ?(.*)", Pattern.DOTALL);
	private static final Pattern COLUMN_NAME = Pattern.compile("\\[([^\\]]*)]");

	private static final String STRING = "xsd:string";

	/** The model files as they were when a transaction began, by file. */
	private final Map<Path, byte[]> transactions = new HashMap<>();

	@Override
	public Answer handle(String statement, Path location) throws IOException {
		try {
			return answer(statement, location);
		} catch (IllegalArgumentException | IllegalStateException e) {
			return Answer.error(e.getMessage());
		}
	}

	private Answer answer(String statement, Path location) throws IOException {
		Matcher matcher;
		if ((matcher = CREATE.matcher(statement)).matches()) {
			return create(location, matcher);
		}
		if ((matcher = ALTER.matcher(statement)).matches()) {
			TreeModel model = model(location, matcher.group(1), matcher.group(2));
			Matcher define = DEFINE.matcher(matcher.group(3));
			while (define.find()) {
				model.parameters.put(define.group(1), unquote(define.group(2).trim()));
			}
			model.write(modelFile(location, matcher.group(1), matcher.group(2)));
			return Answer.empty();
		}
		if ((matcher = TRAIN.matcher(statement)).matches()) {
			TreeModel model = model(location, matcher.group(1), matcher.group(2));
			StoredTable table = table(location, matcher.group(4), matcher.group(5));
			model.root = model.grow("x", model.trainingRows(table), table, usable(model, matcher.group(3)),
					(int) model.number("GrowAutomaticMaxDepth", 1));
			model.write(modelFile(location, matcher.group(1), matcher.group(2)));
			return Answer.empty();
		}
		if ((matcher = TRAIN_PARTIAL.matcher(statement)).matches()) {
			return trainPartially(location, matcher);
		}
		if ((matcher = DELETE.matcher(statement)).matches()) {
			TreeModel model = model(location, matcher.group(1), matcher.group(2));
			node(model, matcher.group(3)).splits.clear();
			model.write(modelFile(location, matcher.group(1), matcher.group(2)));
			return Answer.empty();
		}
		if (UPDATE.matcher(statement.split(";")[0]).matches()) {
			return update(statement, location);
		}
		if ((matcher = TRANSACTION.matcher(statement)).matches()) {
			return transaction(matcher.group(1).toUpperCase(Locale.ENGLISH),
					modelFile(location, matcher.group(2), matcher.group(3)));
		}
		if ((matcher = SCHEMA_RENDER.matcher(statement)).matches()) {
			String schema = model(location, matcher.group(1), matcher.group(2)).renderSchema();
			return Answer.table(List.of("__1__"), List.of(STRING), List.of(List.of(schema)));
		}
		if ((matcher = NODE_RENDER.matcher(statement)).matches()) {
			TreeModel model = model(location, matcher.group(1), matcher.group(2));
			String flags = matcher.group(3);
			String nodes = model.renderNodes(node(model, matcher.group(4)), flags.contains(":"), !flags.contains("="),
					flags.contains("!"), flags.contains("%"));
			return Answer.table(List.of("__1__"), List.of(STRING), List.of(List.of(nodes)));
		}
		if ((matcher = MODEL_SCHEMA.matcher(statement)).matches()) {
			return modelSchema(location, matcher);
		}
		return null;
	}

	private Answer create(Path location, Matcher matcher) throws IOException {
		Path file = modelFile(location, matcher.group(1), matcher.group(2));
		if (Files.exists(file)) {
			return Answer.error("Model [" + matcher.group(1) + "].[" + matcher.group(2) + "] already exists");
		}
		StoredTable table = table(location, matcher.group(5), matcher.group(6));
		TreeModel model = new TreeModel();
		for (String column : topLevelParts(matcher.group(3))) {
			Matcher parts = COLUMN.matcher(column.trim());
			if (!parts.matches() || table.indexOf(parts.group(1)) < 0) {
				return Answer.error("Column " + column.trim() + " is not in the data");
			}
			String name = parts.group(1);
			String definition = parts.group(2).trim().toUpperCase(Locale.ENGLISH);
			if (definition.endsWith("PREDICT")) {
				boolean continuous = StoredTable.REAL.equals(table.types.get(table.indexOf(name)));
				model.variables.add(new TreeModel.Variable(name, TreeModel.DEPENDENT,
						continuous ? TreeModel.CONTINUOUS : TreeModel.UNORDERED, continuous ? "range" : "present"));
			} else if (definition.endsWith("CONTINUOUS")) {
				model.variables.add(new TreeModel.Variable(name, TreeModel.INDEPENDENT, TreeModel.CONTINUOUS, "range"));
			} else if (definition.endsWith("ORDERED")) {
				String display = definition.contains("DISPLAY RANGE") ? "range" : "present";
				model.variables.add(new TreeModel.Variable(name, TreeModel.INDEPENDENT, TreeModel.ORDERED, display));
			} else {
				model.variables.add(new TreeModel.Variable(name, TreeModel.INDEPENDENT, TreeModel.UNORDERED, "present"));
			}
		}
		if (model.variables.stream().filter(variable -> TreeModel.DEPENDENT.equals(variable.state)).count() != 1) {
			return Answer.error("A model needs exactly one PREDICT column");
		}
		for (String setting : topLevelParts(matcher.group(4))) {
			String[] parts = setting.split("=", 2);
			model.parameters.put(parts[0].trim(), unquote(parts[1].trim()));
		}
		model.write(file);
		return Answer.empty();
	}

	private Answer trainPartially(Path location, Matcher matcher) throws IOException {
		TreeModel model = model(location, matcher.group(1), matcher.group(2));
		Matcher nodeName = NODE_NAME.matcher(matcher.group(3));
		if (!nodeName.find()) {
			return Answer.error("No node_unique_name in " + matcher.group(3));
		}
		boolean leaves = matcher.group(3).toLowerCase(Locale.ENGLISH).contains("node_leaves");
		String id = leaves ? nodeName.group(1).replaceAll("\\.$", "") : nodeName.group(1);
		TreeModel.Node node = node(model, id);
		StoredTable table = table(location, matcher.group(6), matcher.group(7));
		List<Integer> usable = usable(model, matcher.group(5));
		if (matcher.group(4) != null) {
			forceSplit(model, node, matcher.group(4), table, usable);
		} else {
			List<TreeModel.Node> grown = new ArrayList<>();
			if (leaves) {
				collectLeaves(node, grown);
			} else {
				grown.add(node);
			}
			int levels = (int) model.number("GrowAutomaticMaxDepth", 1);
			for (TreeModel.Node target : grown) {
				TreeModel.Node fresh = model.grow(target.id, model.rowsAt(target.id, table), table, usable, levels);
				target.total = fresh.total;
				target.distribution.clear();
				target.distribution.addAll(fresh.distribution);
				target.splits.clear();
				target.splits.addAll(fresh.splits);
			}
		}
		model.write(modelFile(location, matcher.group(1), matcher.group(2)));
		return Answer.empty();
	}

	private static void collectLeaves(TreeModel.Node node, List<TreeModel.Node> leaves) {
		TreeModel.Split active = node.activeSplit();
		if (active == null) {
			leaves.add(node);
		} else {
			active.branches.forEach(branch -> collectLeaves(branch.child, leaves));
		}
	}

	/** Sets the split of a split-edit document as the node's active split, its branches counted from the data. */
	private static void forceSplit(TreeModel model, TreeModel.Node node, String xml, StoredTable table,
			List<Integer> usable) throws IOException {
		Element root;
		try {
			root = XMLTools.createDocumentBuilder(false).parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (SAXException e) {
			throw new IllegalArgumentException("Invalid split XML: " + e.getMessage());
		}
		Element splitElement = (Element) root.getElementsByTagName("split").item(0);
		int variable = model.variableIndex(splitElement.getAttribute("IV"));
		if (variable == 0) {
			throw new IllegalArgumentException("Unknown split column " + splitElement.getAttribute("IV"));
		}
		TreeModel.Split split = new TreeModel.Split(variable);
		for (Element branchElement : children(splitElement, "node")) {
			Element values = children(branchElement, "branch-values").get(0);
			TreeModel.Branch branch = new TreeModel.Branch();
			branch.label = values.getAttribute("label");
			for (Element value : children(values, "value")) {
				List<Element> bounds = children(value, null);
				if ("missing".equals(value.getAttribute("type"))) {
					branch.missing = true;
				} else if (bounds.size() == 2) {
					branch.ranges.add(new String[]{value.getAttribute("type"), bounds.get(0).getTextContent(),
							bounds.get(0).getTagName(), bounds.get(1).getTextContent(), bounds.get(1).getTagName()});
				} else {
					branch.values.add(value.getTextContent());
				}
			}
			branch.child = new TreeModel.Node(node.id + "." + variable + "/" + (split.branches.size() + 1));
			split.branches.add(branch);
		}
		List<Object[]> rows = model.rowsAt(node.id, table);
		int column = TreeModel.column(table, model.variables.get(variable - 1));
		split.ratio = model.ratio(rows, table, column, split.branches);
		split.branches.forEach(branch -> TreeModel.count(branch, rows, column));
		model.growChildren(split, rows, table, usable, 0);
		split.active = true;
		node.splits.removeIf(existing -> existing.variable == variable);
		node.splits.forEach(existing -> existing.active = false);
		node.splits.add(0, split);
	}

	private static List<Element> children(Element parent, String tag) {
		return XMLTools.getChildElementsAsList(parent).stream().filter(child -> tag == null
				|| tag.equals(child.getNodeName())).collect(Collectors.toList());
	}

	/** The {@code ;}-separated UPDATE ... NODE_ACTIVE statements, all on one model. */
	private static Answer update(String statement, Path location) throws IOException {
		TreeModel model = null;
		Path file = null;
		for (String part : statement.split(";")) {
			Matcher matcher = UPDATE.matcher(part);
			if (!matcher.matches()) {
				return Answer.error("Not an UPDATE of NODE_ACTIVE: " + part);
			}
			if (model == null) {
				model = model(location, matcher.group(1), matcher.group(2));
				file = modelFile(location, matcher.group(1), matcher.group(2));
			}
			boolean active = Boolean.parseBoolean(matcher.group(3).toLowerCase(Locale.ENGLISH));
			String id = matcher.group(5);
			if (matcher.group(4).equalsIgnoreCase("PARENT_UNIQUE_NAME")) {
				node(model, id).splits.forEach(split -> split.active = active);
			} else {
				int dot = id.lastIndexOf('.');
				TreeModel.Node node = node(model, dot < 0 ? id : id.substring(0, dot));
				String variable = id.substring(dot + 1);
				TreeModel.Split split = node.splits.stream()
						.filter(candidate -> Integer.toString(candidate.variable).equals(variable)).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("Split " + id + " does not exist"));
				node.splits.forEach(other -> other.active = other == split ? active : other.active && !active);
			}
		}
		model.write(file);
		return Answer.empty();
	}

	private Answer transaction(String step, Path file) throws IOException {
		if (!Files.exists(file)) {
			return Answer.error("Model " + file.getFileName() + " does not exist");
		}
		if (step.equals("BEGIN")) {
			transactions.put(file, Files.readAllBytes(file));
			return Answer.empty();
		}
		byte[] kept = transactions.remove(file);
		if (kept == null) {
			return Answer.error("No transaction on model " + file.getFileName());
		}
		if (step.equals("ROLLBACK")) {
			Files.write(file, kept);
		}
		return Answer.empty();
	}

	private static Answer modelSchema(Path location, Matcher matcher) throws IOException {
		TreeModel model = model(location, matcher.group(3), matcher.group(4));
		if (matcher.group(2).equalsIgnoreCase("model_parameters")) {
			List<List<String>> rows = model.parameters.entrySet().stream()
					.map(entry -> List.of(entry.getKey(), entry.getValue())).collect(Collectors.toList());
			return select(matcher.group(1), List.of("PARAMETER_NAME", "PARAMETER_VALUE"), List.of(STRING, STRING), rows);
		}
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < model.variables.size(); i++) {
			TreeModel.Variable variable = model.variables.get(i);
			rows.add(List.of(variable.name, Integer.toString(i + 1), variable.state, variable.grouping,
					variable.display, "true"));
		}
		return select(matcher.group(1), List.of("COLUMN_NAME", "VARIABLE_INDEX", "STATE", "GROUPING", "DISPLAY",
				"INSERT_ACTIVE"), List.of(STRING, "xsd:int", STRING, STRING, STRING, STRING), rows);
	}

	/** @return the result table of the selected columns, {@code *} for all */
	static Answer select(String selection, List<String> names, List<String> types, List<List<String>> rows) {
		if (selection.trim().equals("*")) {
			return Answer.table(names, types, rows);
		}
		List<Integer> columns = new ArrayList<>();
		for (String name : selection.split(",")) {
			int column = names.indexOf(name.trim().replaceAll("[\\[\\]]", "").toUpperCase(Locale.ENGLISH));
			if (column < 0) {
				return Answer.error("Unknown column " + name.trim());
			}
			columns.add(column);
		}
		return Answer.table(columns.stream().map(names::get).toList(), columns.stream().map(types::get).toList(),
				rows.stream().map(row -> columns.stream().map(row::get).toList()).toList());
	}

	/** @return the indices of the model's independent variables named in a {@code [a], [b]} column list */
	private static List<Integer> usable(TreeModel model, String columnList) {
		List<String> names = new ArrayList<>();
		Matcher matcher = COLUMN_NAME.matcher(columnList);
		while (matcher.find()) {
			names.add(matcher.group(1));
		}
		if (!names.contains(model.target().name)) {
			throw new IllegalArgumentException("The target " + model.target().name + " is not selected");
		}
		List<Integer> usable = new ArrayList<>();
		for (int i = 0; i < model.variables.size(); i++) {
			if (TreeModel.INDEPENDENT.equals(model.variables.get(i).state) && names.contains(model.variables.get(i).name)) {
				usable.add(i + 1);
			}
		}
		return usable;
	}

	private static TreeModel.Node node(TreeModel model, String id) {
		if (model.root == null) {
			throw new IllegalStateException("The model is not trained");
		}
		TreeModel.Node node = model.find(id);
		if (node == null) {
			throw new IllegalArgumentException("Node " + id + " does not exist");
		}
		return node;
	}

	static Path modelFile(Path location, String workspace, String model) {
		return location.resolve(workspace).resolve(model + WorkspaceStatements.MODEL_SUFFIX);
	}

	private static TreeModel model(Path location, String workspace, String model) throws IOException {
		Path file = modelFile(location, workspace, model);
		if (!Files.isRegularFile(file)) {
			throw new IllegalArgumentException("Model [" + workspace + "].[" + model + "] does not exist");
		}
		return TreeModel.read(file);
	}

	static StoredTable table(Path location, String workspace, String data) throws IOException {
		Path file = location.resolve(workspace).resolve(data + StoredTable.SUFFIX);
		if (!Files.isRegularFile(file)) {
			throw new IllegalArgumentException("Data [" + workspace + "].[" + data + "] does not exist");
		}
		return StoredTable.read(file);
	}

	/** @return the comma-separated parts of a list, leaving commas inside parentheses and quotes alone */
	private static List<String> topLevelParts(String list) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && (c == '(' || c == ')')) {
				depth += c == '(' ? 1 : -1;
			} else if (!quoted && depth == 0 && c == ',') {
				parts.add(list.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(list.substring(start));
		return parts;
	}

	private static String unquote(String value) {
		return value.length() > 1 && value.startsWith("'") && value.endsWith("'") ? value.substring(1, value.length() - 1)
				: value;
	}
}
