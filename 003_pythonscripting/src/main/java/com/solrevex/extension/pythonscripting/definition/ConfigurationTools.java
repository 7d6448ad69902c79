package com.solrevex.extension.pythonscripting.definition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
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
