/*
 * Turns the operator map built by ExtensionBuilder.build into the text of three kinds of extension
 * resources: the operator registry (Operators.xml), the key-to-name help index
 * (OperatorsDocumentation.xml), and one documentation file per operator. The documentation
 * templates are loaded once when the class initializes and are filled by plain text substitution.
 * The two XML documents are streamed into a StringWriter with StAX, and the callers encode the
 * results as UTF-8 JAR entries.
 */
package com.solrevex.extension.pythonscripting.generation;

import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.generation.ExtensionBuilder.GeneratedOperator;
import com.solrevex.extension.pythonscripting.operator.PythonForecaster;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.extension.pythonscripting.operator.PythonTransformer;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Container for methods that write XML data.
 */
public final class XmlTools {

	private static final String DOC_LEARNER = ConfigurationTools.loadTextFile("scripts/learner_documentation_template.xml");
	private static final String DOC_TRANSFORMER = ConfigurationTools.loadTextFile("scripts/transformer_documentation_template.xml");
	private static final String DOC_FORECASTER = ConfigurationTools.loadTextFile("scripts/forecaster_documentation_template.xml");
	private static final XMLOutputFactory XML_OUTPUT_FACTORY = XMLOutputFactory.newInstance();
	/**
	 * Decides which group element lists an operator: learners and forecasters go under modeling,
	 * transformers under blending. A type missing from this map gets a null group and appears in
	 * no group of Operators.xml.
	 */
	private static final Map<String, String> GROUP_MAP = new HashMap<>(2);

	static {
		GROUP_MAP.put(PythonLearner.TYPE, "modeling");
		GROUP_MAP.put(PythonTransformer.TYPE, "blending");
		GROUP_MAP.put(PythonForecaster.TYPE, "modeling");
	}

	/**
	 * Private constructor to avoid instantiation.
	 */
	private XmlTools() {
		throw new AssertionError("Static utility class must not be instantiated.");
	}

	/**
	 * Creates the {@code Operators.xml} as a string.
	 *
	 * @param packageName
	 * 		the package name of the extension
	 * @param operators
	 * 		a map containing the operator information
	 * @return the String content
	 */
	public static String writeOperators(final String packageName, final Map<String, GeneratedOperator> operators) {
		final StringWriter writer = new StringWriter();

		// For packageName "my_ext" this gives "com/solrevex/extension/my_ext", the folder
		// ExtensionBuilder writes entries into, and a class prefix of
		// "com.solrevex.extension.my_ext".
		final String packagePath = "com/solrevex/extension/" + packageName;
		final String classPath = packagePath.replace("/", ".");

		try {
			XMLStreamWriter xml = XML_OUTPUT_FACTORY.createXMLStreamWriter(writer);
			xml.writeStartDocument();
			xml.writeStartElement("operators");
			xml.writeAttribute("name", packageName);
			xml.writeAttribute("version", "6.0");
			// Names the bundle without its .xml suffix; it must match the
			// OperatorsDocumentation.xml entry that ExtensionBuilder writes under the same path.
			xml.writeAttribute("docbundle", packagePath + "/OperatorsDocumentation");

			// Every operator is scanned once per group, and both group elements are written even
			// when empty. Because the map is a HashMap, the order of operators within a group is
			// not fixed.
			for (final String group : new String[]{"modeling", "blending"}) {
				xml.writeStartElement("group");
				xml.writeAttribute("key", group);

				for (final Map.Entry<String, GeneratedOperator> entry : operators.entrySet()) {
					GeneratedOperator operator = entry.getValue();
					final String operatorGroup = GROUP_MAP.get(operator.getType());
					if (group.equals(operatorGroup)) {
						xml.writeStartElement("operator");
						xml.writeStartElement("key");
						xml.writeCharacters(entry.getKey());
						xml.writeEndElement();
						xml.writeStartElement("class");
						// Must equal the package path plus the class name that ClassTools
						// generated, or the registered class cannot be found in the JAR.
						xml.writeCharacters(classPath + "." + operator.getClassName());
						xml.writeEndElement();
						xml.writeStartElement("icon");
						xml.writeCharacters("python.png");
						xml.writeEndElement();
						xml.writeEndElement();
					}
				}

				xml.writeEndElement();
			}

			xml.writeEndDocument();
			xml.close();

		} catch (XMLStreamException e) {
			// Writing to an in-memory StringWriter gives no I/O failure to report, so a stream
			// error is treated as a programming error rather than a checked exception.
			throw new AssertionError("Failed to create operator XML string.", e);
		}

		return writer.toString();
	}

	/**
	 * Creates the {@code OperatorsDocumentation.xml} as a string.
	 *
	 * @param operators
	 * 		a map containing the operator details
	 * @return the String content
	 */
	public static String writeOperatorHelp(final Map<String, GeneratedOperator> operators) {
		final StringWriter writer = new StringWriter();
		try {
			XMLStreamWriter xml = XML_OUTPUT_FACTORY.createXMLStreamWriter(writer);

			xml.writeStartDocument();
			xml.writeStartElement("operatorHelp");
			xml.writeAttribute("lang", "en_EN");

			// Lists every operator regardless of type, so unlike Operators.xml no operator is left
			// out here.
			for (final Map.Entry<String, GeneratedOperator> entry : operators.entrySet()) {

				xml.writeStartElement("operator");
				xml.writeStartElement("key");
				xml.writeCharacters(entry.getKey());
				xml.writeEndElement();
				xml.writeStartElement("name");
				xml.writeCharacters(entry.getValue().getName());
				xml.writeEndElement();
				xml.writeEndElement();
			}

			xml.writeEndDocument();
			xml.close();

		} catch (XMLStreamException e) {
			throw new AssertionError("Failed to create operator documentation XML string.", e);
		}
		return writer.toString();
	}

	/**
	 * Creates the documentation XML file containing the help text of an operator.
	 *
	 * @param extensionKey
	 * 		the key of the extension that this operator belongs to
	 * @param operator
	 * 		the operator
	 * @return the XML as a string
	 */
	public static String writeOperatorDocumentation(final String extensionKey, final GeneratedOperator operator) {
		final String template;

		// Only learner and transformer are tested; every other type, including one unknown to
		// GROUP_MAP, falls through to the forecaster template.
		if (PythonLearner.TYPE.equals(operator.getType())) {
			template = DOC_LEARNER;
		} else if (PythonTransformer.TYPE.equals(operator.getType())) {
			template = DOC_TRANSFORMER;
		} else {
			template = DOC_FORECASTER;
		}

		// Each replace swaps every literal occurrence of its placeholder. For extension "my_ext"
		// and key "my_op", "${EXT_KEY}/${OP_KEY}" becomes "my_ext/my_op".
		return template.replace("${EXT_KEY}", extensionKey).replace("${OP_KEY}", operator.getKey()).replace("${OP_NAME}", operator.getName());
	}

}
