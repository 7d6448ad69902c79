package com.solrevex.extension.pythonscripting.generation;

import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.definition.OperatorConfiguration;
import com.solrevex.extension.pythonscripting.definition.OperatorDeclaration;
import com.solrevex.extension.pythonscripting.operator.PythonForecaster;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.extension.pythonscripting.operator.PythonOperator;
import com.solrevex.extension.pythonscripting.operator.PythonTransformer;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/**
 * Builds a JAR SolreVex extension using a list of operators.
 */
public class ExtensionBuilder {

	private static final String DEFAULT_GROUPS = ConfigurationTools.loadTextFile("groupsPythonScripting.properties");
	private static final Pattern VERSION_PATTERN = Pattern.compile("^(?:0|[1-9][0-9]*)\\.(?:0|[1-9][0-9]*)\\.(?:0|[1-9][0-9]*)(?:-[a-zA-Z0-9]+)?$");
	private static final Map<String, Class<? extends PythonOperator>> CLASS_MAP = new HashMap<>(2);

	/*
	 * Maps python types to their extension java class.
	 */
	static {
		CLASS_MAP.put(PythonLearner.TYPE, PythonLearner.class);
		CLASS_MAP.put(PythonTransformer.TYPE, PythonTransformer.class);
		CLASS_MAP.put(PythonForecaster.TYPE, PythonForecaster.class);
	}

	private final String name;
	private final List<OperatorConfiguration> operators;
	private final String version;
	private String vendor;
	private String homepage;

	/**
	 * @param name
	 * 		the name of this extension
	 * @param version
	 * 		the extension version, e.g. 1.5.3 or 1.5.3-BETA
	 */
	public ExtensionBuilder(final String name, final String version) {
		this.name = name;
		this.version = version;
		this.vendor = "SolreVex GmbH";
		this.homepage = "www.solrevex.com";
		this.operators = new ArrayList<>();
	}

	/**
	 * @param vendor
	 * 		the name of the extension vendor
	 */
	public void setVendor(final String vendor) {
		this.vendor = vendor;
	}

	/**
	 * @param homepage
	 * 		the link to the vendor homepage
	 */
	public void setHomepage(final String homepage) {
		this.homepage = homepage;
	}

	/**
	 * @param configuration
	 * 		an operator configuration
	 * @return this builder, after adding a {@link OperatorConfiguration}
	 */
	public ExtensionBuilder addOperator(final OperatorConfiguration configuration) {
		operators.add(configuration);
		return this;
	}

	/**
	 * Builds the extension and saves it into the file system.
	 *
	 * @param jarLocation
	 * 		the desired save location for the JAR file
	 * @throws IOException
	 * 		if the files could not be saved
	 */
	public void build(final Path jarLocation) throws IOException {
		validate();

		final String namespace = getNamespace(name);
		final String path = "com/solrevex/extension/" + namespace + "/";

		final Map<String, GeneratedOperator> generated = new HashMap<>(operators.size());
		for (final OperatorConfiguration config : operators) {
			final OperatorDeclaration declaration = config.getDeclaration();
			final String operatorName = declaration.getName();
			final String operatorKey = getNamespace(operatorName);
			final String className = getClassName(operatorName);
			final String type = config.getType();
			final StringWriter writer = new StringWriter();
			ConfigurationTools.writeOperatorDeclaration(writer, declaration);
			final byte[] operatorCode = ClassTools.writeOperator(path, className, CLASS_MAP.get(type), writer.toString(), config.getDefinition());
			generated.put(operatorKey, new GeneratedOperator(operatorKey, type, operatorName, className, operatorCode));
		}

		final Manifest manifest = createManifest(path, namespace);

		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(jarLocation), manifest)) {
			jar.putNextEntry(new ZipEntry(path + "Operators.xml"));
			jar.write(XmlTools.writeOperators(namespace, generated).getBytes(StandardCharsets.UTF_8));
			jar.closeEntry();

			jar.putNextEntry(new ZipEntry(path + "OperatorsDocumentation.xml"));
			jar.write(XmlTools.writeOperatorHelp(generated).getBytes(StandardCharsets.UTF_8));
			jar.closeEntry();

			jar.putNextEntry(new ZipEntry(path + "Groups.properties"));
			jar.write(DEFAULT_GROUPS.getBytes(StandardCharsets.UTF_8));
			jar.closeEntry();

			jar.putNextEntry(new ZipEntry(path + "PluginInit.class"));
			jar.write(ClassTools.writePluginInit(path));
			jar.closeEntry();

			// write operators and documentation
			for (final Map.Entry<String, GeneratedOperator> entry : generated.entrySet()) {
				final GeneratedOperator operator = entry.getValue();

				jar.putNextEntry(new ZipEntry(path + operator.getClassName() + ".class"));
				jar.write(entry.getValue().getByteCode());
				jar.closeEntry();

				final String documentation = namespace + (PythonLearner.TYPE.equals(operator.type) || PythonForecaster.TYPE.equals(operator.type) ? "/modeling/" : "/blending/") + operator.getKey() + ".xml";
				jar.putNextEntry(new ZipEntry(documentation));
				jar.write(XmlTools.writeOperatorDocumentation(namespace, operator).getBytes(StandardCharsets.UTF_8));
				jar.closeEntry();
			}

			jar.finish();
		}
	}

	private Manifest createManifest(final String path, final String namespace) {
		final Manifest manifest = new Manifest();
		final Attributes attributes = manifest.getMainAttributes();
		attributes.putValue("Manifest-Version", "1.0");
		attributes.putValue("SolreVex-Version", "10.4.0");
		attributes.putValue("Plugin-Dependencies", "rmx_python_scripting[11.0.1]");
		attributes.putValue("Implementation-Title", name);
		attributes.putValue("Implementation-Version", version);
		attributes.putValue("Specification-Vendor", vendor);
		attributes.putValue("Specification-Title", name);
		attributes.putValue("Operator-Descriptor", path + "Operators.xml");
		attributes.putValue("SolreVex-Type", "SolreVex_Extension");
		attributes.putValue("Implementation-Vendor", vendor);
		attributes.putValue("Extension-ID", "rmx_" + namespace);
		attributes.putValue("Namespace", namespace);
		attributes.putValue("Created-By", vendor);
		attributes.putValue("Specification-Version", version);
		attributes.putValue("Implementation-URL", homepage);
		attributes.putValue("Initialization-Class", path.replace('/', '.') + "PluginInit");
		attributes.putValue("Group-Descriptor", path + "Groups.properties");

		return manifest;
	}

	/**
	 * Creates an extension namespace out of the string by stripping all non-alphanumeric segments and
	 * joining all remaining segments with _.
	 *
	 * @param string
	 * 		the unformatted string
	 * @return the namespace
	 */
	public static String getNamespace(final String string) {
		final String[] segments = string.split("[^a-zA-Z0-9]+");
		final StringJoiner joiner = new StringJoiner("_");
		for (String segment : segments) {
			joiner.add(segment.toLowerCase(Locale.ENGLISH));
		}
		return joiner.toString();
	}

	/**
	 * Creates a java class name out of the yielded string by stripping all non-alphanumeric segments and capitalizing
	 * the beginning of each segment.
	 *
	 * @param string
	 * 		the unformatted string
	 * @return the java class name
	 */
	private static String getClassName(final String string) {
		final String[] segments = string.split("[^a-zA-Z0-9]+");
		StringBuilder builder = new StringBuilder();
		for (String segment : segments) {
			// a leading separator yields an empty first segment
			if (segment.isEmpty()) {
				continue;
			}
			builder.append(segment.substring(0, 1).toUpperCase(Locale.ENGLISH));
			builder.append(segment.substring(1).toLowerCase(Locale.ENGLISH));
		}
		return builder.toString();
	}

	private void validate() throws ExtensionBuilderException {
		// extension name must not be empty
		if (name == null || name.trim().isEmpty()) {
			throw new ExtensionBuilderException("The extension name must not be empty.");
		}
		// extension name must yield namespace
		if (getNamespace(name).isEmpty()) {
			throw new ExtensionBuilderException("The extension name must contain alpha-numeric segments.");
		}
		if (version == null || !VERSION_PATTERN.matcher(version).matches()) {
			throw new ExtensionBuilderException("Invalid extension " + "version. " + "Examples of valid " + "version strings are 1.5.3 or 2.0.0-BETA.");
		}
		final Set<String> names = new HashSet<>(operators.size());
		for (OperatorConfiguration operator : operators) {
			String operatorName = operator.getDeclaration().getName();
			// operators are keyed by the namespace of their names
			String operatorKey = getNamespace(operatorName);
			if (names.contains(operatorKey)) {
				throw new ExtensionBuilderException("Duplicate operator name: " + operatorName);
			}
			names.add(operatorKey);
		}
	}

	/**
	 * Exception that indicates an error during the building of the extension.
	 */
	private static class ExtensionBuilderException extends IOException {

		/**
		 * @param message
		 * 		the exception message
		 */
		public ExtensionBuilderException(final String message) {
			super(message);
		}
	}

	/**
	 * Wraps all data of an operator necessary to build the extension.
	 */
	static final class GeneratedOperator {

		private final String key;
		private final String type;
		private final String name;
		private final String className;
		private final byte[] byteCode;

		private GeneratedOperator(final String key, final String type, final String name, final String className, final byte[] byteCode) {
			this.key = key;
			this.type = type;
			this.name = name;
			this.className = className;
			this.byteCode = byteCode;
		}

		/**
		 * @return the operator key
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @return the python type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @return the operator name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the java class name
		 */
		public String getClassName() {
			return className;
		}

		/**
		 * @return the compiled byte code
		 */
		public byte[] getByteCode() {
			return byteCode;
		}

	}

}
