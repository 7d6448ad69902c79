/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * one answer to a statement, written in the engine's wire form.
 */
package com.lanveto.ksengine.server;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer of the stand-in KS engine: empty, an error, or a result table.
 */
public final class Answer {

	private final String error;
	private final List<String> names;
	private final List<String> types;
	private final List<List<String>> rows;

	private Answer(String error, List<String> names, List<String> types, List<List<String>> rows) {
		this.error = error;
		this.names = names;
		this.types = types;
		this.rows = rows;
	}

	/** The answer to a command. */
	public static Answer empty() {
		return new Answer(null, null, null, null);
	}

	/** A failed statement; the message goes to the client. */
	public static Answer error(String message) {
		return new Answer(message, null, null, null);
	}

	/**
	 * A result table.
	 *
	 * @param names
	 * 		the column names
	 * @param xsdTypes
	 * 		one type per column, such as {@code xsd:string}, {@code xsd:int}, {@code xsd:double}, {@code xsd:dateTime}
	 * @param rows
	 * 		the rows, one text value per column, {@code null} for a missing value
	 */
	public static Answer table(List<String> names, List<String> xsdTypes, List<List<String>> rows) {
		return new Answer(null, names, xsdTypes, rows);
	}

	/**
	 * @param id
	 * 		the result id, matching {@code [a-z\d]*}
	 * @return the lines of this answer on the wire, without the closing {@code #?! ready ksquery}
	 */
	public List<String> lines(String id) {
		List<String> lines = new ArrayList<>();
		if (error != null) {
			lines.add("#?! error " + id);
			lines.addAll(List.of(error.split("\\R")));
			return lines;
		}
		if (names == null) {
			lines.add("#?! empty");
			return lines;
		}
		StringBuilder xml = new StringBuilder("<root><schema><element name=\"row\"><complexType><sequence>");
		for (int i = 0; i < names.size(); i++) {
			xml.append("<element name=\"").append(xmlName(names.get(i))).append("\" type=\"").append(types.get(i))
					.append("\"/>");
		}
		xml.append("</sequence></complexType></element></schema>");
		if (rows.isEmpty()) {
			xml.append("<row/>");
		}
		for (List<String> row : rows) {
			xml.append("<row>");
			for (int i = 0; i < names.size(); i++) {
				if (row.get(i) != null) {
					String name = xmlName(names.get(i));
					xml.append('<').append(name).append('>').append(escape(row.get(i))).append("</").append(name)
							.append('>');
				}
			}
			xml.append("</row>");
		}
		xml.append("</root>");
		lines.add("#?! result ]]>" + id + "<[[");
		lines.add(xml.toString());
		lines.add("]]>" + id + "<[[");
		return lines;
	}

	/** A column name as an XML element name: characters that XML names can't hold become {@code _xHHHH_}. */
	static String xmlName(String name) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean allowed = Character.isLetter(c) || c == '_' || i > 0 && (Character.isDigit(c) || c == '-' || c == '.');
			result.append(allowed ? String.valueOf(c) : String.format("_x%04X_", (int) c));
		}
		return result.toString();
	}

	/** Escapes text for XML content; line breaks too, since the whole document goes on one line. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
