package com.solrevex.extension.pythonscripting.definition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the extension's text resources and the JSON declarations of Python operators.
 */
public final class ConfigurationTools {

	/**
	 * Private constructor to avoid instantiation.
	 */
	private ConfigurationTools() {
		throw new AssertionError("Static utility class must not be instantiated.");
	}

	/**
	 * Loads a text resource of this extension.
	 *
	 * @param path
	 * 		the resource path, relative to the class path root
	 * @return the UTF-8 text of the resource
	 * @throws IllegalStateException
	 * 		if there is no such resource
	 * @throws UncheckedIOException
	 * 		if it cannot be read
	 */
	public static String loadTextFile(String path) {
		try (InputStream in = ConfigurationTools.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("Missing resource " + path);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Parses the JSON declaration of a Python operator.
	 *
	 * @param json
	 * 		the declaration
	 * @return the parsed declaration
	 * @throws IOException
	 * 		if the text is not a JSON object or lacks the operator name
	 */
	public static OperatorDeclaration readOperatorDeclaration(String json) throws IOException {
		try {
			JSONObject object = new JSONObject(json);
			List<OperatorDeclaration.Parameter> parameters = new ArrayList<>();
			JSONArray parameterArray = object.optJSONArray("parameters", new JSONArray());
			for (int i = 0; i < parameterArray.length(); i++) {
				JSONObject parameter = parameterArray.getJSONObject(i);
				parameters.add(new OperatorDeclaration.Parameter(parameter.getString("name"), parameter.optString("type", "string"),
						parameter.has("default") ? String.valueOf(parameter.get("default")) : null, parameter.optString("description", "")));
			}
			return new OperatorDeclaration(object.getString("name"), readStrings(object, "capabilities"), parameters,
					readPortNames(object, "inputs"), readPortNames(object, "outputs"), object.optBoolean("drop_special", false));
		} catch (JSONException e) {
			throw new IOException("Invalid operator declaration: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses a {@code .pyop} entry: a JSON object with the operator's {@code type}, its {@code declaration} (a JSON
	 * object) and its {@code script}.
	 *
	 * @param in
	 * 		the UTF-8 text of the entry
	 * @return the operator configuration
	 * @throws IOException
	 * 		if the entry cannot be read, is no such object or holds an invalid declaration
	 */
	public static OperatorConfiguration readOperatorConfiguration(InputStream in) throws IOException {
		try {
			JSONObject object = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return new OperatorConfiguration(object.getString("type"),
					readOperatorDeclaration(object.getJSONObject("declaration").toString()), object.getString("script"));
		} catch (JSONException e) {
			throw new IOException("Invalid operator configuration: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the declaration as the JSON that {@link #readOperatorDeclaration} reads.
	 *
	 * @param writer
	 * 		the target
	 * @param declaration
	 * 		the declaration
	 */
	public static void writeOperatorDeclaration(Writer writer, OperatorDeclaration declaration) {
		JSONArray parameters = new JSONArray();
		for (OperatorDeclaration.Parameter parameter : declaration.getParameters()) {
			parameters.put(new JSONObject().put("name", parameter.getName()).put("type", parameter.getType())
					.putOpt("default", parameter.getDefaultValue()).put("description", parameter.getDescription()));
		}
		new JSONObject().put("name", declaration.getName()).put("capabilities", new JSONArray(declaration.getCapabilities()))
				.put("parameters", parameters).put("inputs", writePortNames(declaration.getInputs()))
				.put("outputs", writePortNames(declaration.getOutputs())).put("drop_special", declaration.isDropSpecial())
				.write(writer);
	}

	private static JSONArray writePortNames(List<String> names) {
		JSONArray array = new JSONArray();
		for (String name : names) {
			array.put(new JSONObject().put("name", name));
		}
		return array;
	}

	private static List<String> readStrings(JSONObject object, String key) {
		List<String> strings = new ArrayList<>();
		JSONArray array = object.optJSONArray(key, new JSONArray());
		for (int i = 0; i < array.length(); i++) {
			strings.add(array.getString(i));
		}
		return strings;
	}

	private static List<String> readPortNames(JSONObject object, String key) {
		List<String> names = new ArrayList<>();
		JSONArray array = object.optJSONArray(key, new JSONArray());
		for (int i = 0; i < array.length(); i++) {
			names.add(array.getJSONObject(i).getString("name"));
		}
		return names;
	}
}
