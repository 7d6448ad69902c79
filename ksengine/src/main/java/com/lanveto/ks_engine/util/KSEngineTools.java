package com.lanveto.ks_engine.util;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.bridge.installer.InternalKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.KSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.LinuxKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.LinuxPreinstalledKSEngineRunner;
import com.lanveto.ks_engine.bridge.installer.MacKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.MacPreinstalledKSEngineRunner;
import com.lanveto.ks_engine.bridge.installer.PreinstalledKSEngineRunner;
import com.lanveto.ks_engine.bridge.installer.WindowsKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.WindowsPreinstalledKSEngineRunner;
import com.solrevex.belt.column.Column;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PlatformUtilities;
import com.solrevex.tools.SystemInfoUtilities;
import com.solrevex.tools.ValidationUtilV2;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;

public enum KSEngineTools {
    ; //prevent instantiation

    public static final int MINIMAL_ENGINE_PORT = 1024;
    private static final String KS_ENGINE_INFINITY = "INF";
    private static final String KS_ENGINE_NEGATIVE_INFINITY = "-INF";
    //KS Result placeholder regex matches the join token between the selected columns + the nodeID
    // like following `]]>200<[[`
    private static final String KS_RESULT_ID_REGEX = "]]>[a-z\\d]*<\\[\\[";
    private static final String KS_UNICODE_REGEX = "_x([A-F0-9]{3,4})_";
    private static final String KS_SQUARE_BRACKET_REGEX = "[\\[\\]]";

    private static final String KS_NODE_ID_REGEX = "x|[x\\d\\/\\.]*\\d+";
    //KS Apps Split Edit regex to extract the split Grouping type and the IV for splits reported as node field encodings
    //Example Apps Split Edit which will be matched fields: <split IV="WeldingType" groupingType="subset">
    private static final String KS_SPLIT_GROUPING_REGEX = "<split IV=\"(.*)\" groupingType=\"(\\w+)\">";
    private static final String KS_SPLIT_TYPE_REGEX = "<value type=\"(?!missing)([a-z-]+)\">";

    private static final String KS_RESULT_XPATH_COLUMNS = "//element[@name='row']/complexType/sequence/element";
    private static final String KS_RESULT_XPATH_ROWS = "/root/row";

    private static final String KS_SPLIT_REPORT_XPATH_SPLITS = "/node/split";
    private static final String KS_SPLIT_REPORT_XPATH_SPLIT_VALUES = "split-parameters/value";
    private static final XPath X_PATH = XPathFactory.newInstance().newXPath();

    public static final Pattern RESULT_ID_PATTERN = createRegularExpression(KS_RESULT_ID_REGEX);

    public static final Pattern KS_UNICODE_PATTERN = createRegularExpression(KS_UNICODE_REGEX);

    public static final Pattern KS_EDIT_SPLIT_PATTERN = createRegularExpression(KS_SPLIT_GROUPING_REGEX);
    public static final Pattern KS_EDIT_SPLIT_TYPE_PATTERN = createRegularExpression(KS_SPLIT_TYPE_REGEX);


    public static final XPathExpression XPATH_EXPRESSION_COLUMNS = createXPathExpression(KS_RESULT_XPATH_COLUMNS);
    public static final XPathExpression XPATH_EXPRESSION_ROWS = createXPathExpression(KS_RESULT_XPATH_ROWS);
    public static final XPathExpression XPATH_EXPRESSION_SPLIT_REPORT_SPLITS =
            createXPathExpression(KS_SPLIT_REPORT_XPATH_SPLITS);
    public static final XPathExpression XPATH_EXPRESSION_SPLIT_REPORT_SPLIT_VALUES =
            createXPathExpression(KS_SPLIT_REPORT_XPATH_SPLIT_VALUES);

    /**
     * List of string that are not allowed for any storage entry (like variables, objects or directories/containers)
     */
    public static final String[] KS_BLACKLISTED_STORAGE_STRINGS = new String[]{
            "/", "\\", ":", "*", "?", "|", "<", ">", "[", "]", "(", ")", "{", "}", "+", "#", "&", "!", "%", "`",
            "'", "\"", "@", "$", "^", ",", ".", ";", "="};

    /**
     * List of string that are not allowed for any column entry
     */
    public static final String[] KS_BLACKLISTED_COLUMN_STRINGS = new String[]{"\"", "`", "'", "[", "]"};


    public static final Set<String> KS_VALUE_TYPES = Set.of("missing", "null", "other", "default", "bool", "integer",
            "real", "string", "time", "time-stamp", "date", "time-of-day", "angle", "float", "guid", "unknown");
    private static final Map<Character, String> KS_XML_REPLACEMENTS = new HashMap<Character, String>();

    static {
        String format = "&#x%02X;";
        for (int i = 0; i < 32; i++) {
            KS_XML_REPLACEMENTS.put((char) i, String.format(format, i));
        }
        KS_XML_REPLACEMENTS.put('>', "&gt;");
        KS_XML_REPLACEMENTS.put('<', "&lt;");
        KS_XML_REPLACEMENTS.put('&', "&amp;");
        KS_XML_REPLACEMENTS.put('\'', "&apos;");
        KS_XML_REPLACEMENTS.put('"', "&quot;");
        KS_XML_REPLACEMENTS.put('[', String.format(format, ((int) '[')));
        KS_XML_REPLACEMENTS.put(']', String.format(format, ((int) ']')));
    }

    public static KSEngineInstaller createInstallerForExternalKSEngine() {
        return new KSEngineInstaller() {
            @Override
            public boolean isEngineInstalled() {
                return true;
            }

            @Override
            public void installEngine() {
                //Nothing to do.
            }

            @Override
            public boolean isKSEngineRunning() {
                return true;
            }

            @Override
            public void startKSEngine(final int engineServletPort) {
                //External engine is not started by the extension.
            }

            @Override
            public boolean isKSEngineShutdownPossible() {
                //External engine shutdown can not be triggered by the extension.
                return false;
            }

            @Override
            public void shutdownKSEngine() {
                //External engine shutdown is managed externally.
            }
        };
    }


    public static InternalKSEngineInstaller createBundledSystemSpecificInstaller() {
        if (SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.WINDOWS) {
            return new WindowsKSEngineInstaller(createJarPathProvider());
        } else if (SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.OSX) {
            return new MacKSEngineInstaller(createJarPathProvider());
        } else {
            return new LinuxKSEngineInstaller(createJarPathProvider());
        }
    }

    public static PreinstalledKSEngineRunner createPreinstalledSystemSpecificRunner() throws IOException {
        if (SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.WINDOWS) {
            return new WindowsPreinstalledKSEngineRunner();
        } else if (SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.OSX) {
            return new MacPreinstalledKSEngineRunner();
        } else {
            return new LinuxPreinstalledKSEngineRunner();
        }
    }

    public static Column.TypeId getTypeIdForKSType(final String ksType) {
        switch (ValidationUtilV2.requireNonEmptyString(ksType, "ksType")) {
            case "xsd:string":
                //The fall through here is intentional
            case "xsd:boolean":
                return Column.TypeId.NOMINAL;
            case "xsd:short":
                //The fall through here is intentional
            case "xsd:int":
                //The fall through here is intentional
            case "xsd:unsignedShort":
                //The fall through here is intentional
            case "xsd:unsignedInt":
                return Column.TypeId.INTEGER_53_BIT;
            case "xsd:double":
                return Column.TypeId.REAL;
            case "xsd:dateTime":
                return Column.TypeId.DATE_TIME;
            case "xsd:time":
                return Column.TypeId.TIME;
            default:
                LogService.getRoot()
                        .log(Level.WARNING,
                                () -> String.format("Unknown KS result column type '%s', no mapping found!", ksType));
                throw new IllegalArgumentException("Unknown KS column type " + ksType);
        }
    }

    /**
     * Translates a KS Engine data type to a RM type.
     *
     * @param ksDBDataType
     *         a KS engine internal data type for a column
     * @return a fitting RM column type id
     */
    public static Column.TypeId getTypeIdForKSDBDataType(final int ksDBDataType) {
        switch (ksDBDataType) {
            case 2:
                //The fall through here is intentional
            case 3:
                //The fall through here is intentional
            case 11:
                //The fall through here is intentional
            case 16:
                //The fall through here is intentional
            case 17:
                //The fall through here is intentional
            case 18:
                //The fall through here is intentional
            case 19:
                //The fall through here is intentional
            case 20:
                //The fall through here is intentional
            case 21:
                return Column.TypeId.INTEGER_53_BIT;
            case 4:
                //The fall through here is intentional
            case 5:
                //The fall through here is intentional
            case 131:
                return Column.TypeId.REAL;
            case 129:
                //The fall through here is intentional
            case 130:
                return Column.TypeId.NOMINAL;
            case 134:
                return Column.TypeId.TIME;
            case 135:
                return Column.TypeId.DATE_TIME;
            default:
                LogService.getRoot()
                        .log(Level.WARNING, () -> String.format("Unknown KS DB data type '%d', no mapping found!",
                                ksDBDataType));
                throw new IllegalArgumentException("Unknown KS DB data type " + ksDBDataType);
        }
    }

    /**
     * Converts unicode in the KS Format (which looks like _x[AB3]_ where '[AB3]' are the Unicode letter HEX values)
     * to a Java String
     * @param ksString A string potentially containing unicode in the format _x[AB3]_
     * @return the string with unicode characters converted to actual Java/KS characters.
     */
    public static String convertKSUnicodeToJavaUnicode(final String ksString) {
        Matcher unicodeMatcher = KS_UNICODE_PATTERN.matcher(ValidationUtilV2.requireNonNull(ksString, "ksString"));
        return unicodeMatcher.replaceAll(matchResult -> {
            //Map the KS ID found as Hex number to a Java Character
            String unicodeNumbers = unicodeMatcher.group(1);
            return new String(Character.toChars(Integer.parseInt(unicodeNumbers, 16)));
        });
    }

    /**
     * Removes all '[' and ']' from the input and then validates the result via.
     * {@link #checkStorageNameValidity(String)}
     * @param name
     *         arbitrary name
     * @return input with all '[' and ']' removed
     */
    public static String stripSquareBracketsAndValidateStorageName(final String name)
            throws KSEngineWorkspaceInvalidNameException {
        return checkStorageNameValidity(stripSquareBrackets(name));
    }

    /**
     * Removes all '[' and ']' from the input and then validates the result via.
     * {@link #checkColumnNameValidity(String)}
     * @param name
     *         arbitrary name
     * @return input with all '[' and ']' removed
     */
    public static String stripSquareBracketsAndValidateColumnName(final String name) throws KSEngineWorkspaceInvalidNameException {
        return checkColumnNameValidity(stripSquareBrackets(name));
    }

    /**
     * Removes all '[' and ']' from the input
     * @param name
     *         arbitrary name
     * @return input with all '[' and ']' removed
     */
    public static String stripSquareBrackets(final String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll(KS_SQUARE_BRACKET_REGEX, "");
    }


    /**
     * Removes all storage entry (like variables, objects or directories/containers) related blacklisted characters
     * from the name.
     * WARNING: use with care, no 'double-checking' happens!
     *
     * @param name
     *         name of a variable, table, object or directory/container which is to be created inside KS Engine
     * @return a free of blacklisted characters version of the original name, with trimmed whitespace.
     */
    public static String stripBlacklistedStorageCharacters(final String name, final Supplier<String> emptyResultReplacement) {
        if (name == null) {
            return null;
        }

        String result = name.trim();
        result = StringUtils.replaceEachRepeatedly(
                result,
                KS_BLACKLISTED_STORAGE_STRINGS,
                IntStream.range(0, KS_BLACKLISTED_STORAGE_STRINGS.length).mapToObj(value -> "")
                        .toArray(String[]::new)).trim();
        return result.isEmpty() ? ValidationUtilV2.requireNonNull(emptyResultReplacement, "emptyResultReplacement").get() : result;
    }


    /**
     * Checks if a KS Engine storage entry name contains blacklisted characters
     * (see {@link #KS_BLACKLISTED_STORAGE_STRINGS}).
     *
     * @param name
     *         name of a variable, table, object or directory/container which is to be created inside KS Engine
     * @return the original name, if the result was valid
     * @throws KSEngineWorkspaceInvalidNameException
     *         in case the name contains forbidden characters
     */
    public static String checkStorageNameValidity(final String name) throws KSEngineWorkspaceInvalidNameException {
        try {
            ValidationUtilV2.requireNonEmptyString(name, "name");
        } catch (final RuntimeException e) {
            throw new KSEngineWorkspaceInvalidNameException(e.getMessage(), name);
        }

        for (final String blacklistedString : KS_BLACKLISTED_STORAGE_STRINGS) {
            if (name.contains(blacklistedString)) {
                throw new KSEngineWorkspaceInvalidNameException("Name contains forbidden character: " + blacklistedString,
                        name, blacklistedString);
            }
        }
        return name;
    }

    /**
     * Checks if a KS Engine column name contains blacklisted characters
     * (see {@link #KS_BLACKLISTED_COLUMN_STRINGS}).
     *
     * @param name
     *         name of a column
     * @return the original name, if the result was valid
     * @throws KSEngineWorkspaceInvalidNameException
     *         in case the name contains forbidden characters
     */
    public static String checkColumnNameValidity(final String name) throws KSEngineWorkspaceInvalidNameException {
        try {
            ValidationUtilV2.requireNonEmptyString(name, "name");
        } catch (final RuntimeException e) {
            throw new KSEngineWorkspaceInvalidNameException(e.getMessage(), name);
        }

        for (final String blacklistedString : KS_BLACKLISTED_COLUMN_STRINGS) {
            if (name.contains(blacklistedString)) {
                throw new KSEngineWorkspaceInvalidNameException(
                        "Name contains forbidden character: " + blacklistedString,
                        name, blacklistedString);
            }
        }
        return name;
    }

    /**
     * Replaces invalid characters in a string with their corresponding escape character as used by KS Engine.
     * (see {@link #KS_XML_REPLACEMENTS}).
     * The input may also be {@code null}.
     *
     * @param value
     *         value to be checked for invalid characters
     * @return a value with replaced characters, or {@code null} if that was the input
     */
    public static String escapeXMLForKS(final String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int lastFoundIndex = 0;
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (KS_XML_REPLACEMENTS.containsKey(character)) {
                builder.append(value, lastFoundIndex, i);
                lastFoundIndex = i + 1;
                builder.append(KS_XML_REPLACEMENTS.get(character));
            }
        }
        if (lastFoundIndex == 0) {
            //Original string was used, no need to copy it inside the builder.
            return value;
        } else {
            // Append the part which was after the last found index.
            builder.append(value, lastFoundIndex, value.length());
            return builder.toString();
        }
    }

    public static String checkNodeIDValidity(final String nodeID) throws KSEngineWorkspaceInvalidNameException {
        try {
            ValidationUtilV2.requireNonEmptyString(nodeID, "nodeID");
        } catch (final RuntimeException e) {
            throw new KSEngineWorkspaceInvalidNameException(e.getMessage(), nodeID);
        }

        if (!nodeID.matches(KS_NODE_ID_REGEX)) {
            throw new KSEngineWorkspaceInvalidNameException("NodeID contains forbidden characters", nodeID);
        }
        return nodeID;
    }

    /**
     * Transforms a KS number representation into double. Returns Double.NaN for received null values.
     * Values of the type "INF" are converted to Double.POSITIVE_INFINITY, "-INF" into Double.NEGATIVE_INFINITY.
     * Unknown values that cannot be converted into a double return Double.NaN and write a warning into the log.
     */
    public static double extractDouble(final String valueRepresentation) {
        double valReal;
        try {
            valReal = valueRepresentation != null ? Double.parseDouble(valueRepresentation) : Double.NaN;
        } catch (final NumberFormatException e) {
            if (KS_ENGINE_INFINITY.equals(valueRepresentation)) {
                valReal = Double.POSITIVE_INFINITY;
            } else if (KS_ENGINE_NEGATIVE_INFINITY.equals(valueRepresentation)) {
                valReal = Double.NEGATIVE_INFINITY;
            } else {
                LogService.getRoot()
                        .log(Level.WARNING, String.format("Failed to parse %s as number", valueRepresentation));
                valReal = Double.NaN;
            }
        }
        return valReal;
    }

    /**
     * Finds a free port, or -1 if all are in use.
     * Beware: The port is not reserved, and parallel calls to this method might result in the same free port being returned.
     * @param host the host on which the port must be free
     * @param rangeStartPort the minimal port to try to find
     * @param rangeLength the number of ports
     * @param startIndex the index to start with
     * @return the found free port or -1
     */
    public static int findFreePort(final String host, final int rangeStartPort, final int rangeLength, final int startIndex){
        if(rangeStartPort < MINIMAL_ENGINE_PORT ){
            throw new IllegalArgumentException("range start port must be at least " + MINIMAL_ENGINE_PORT);
        }else if(rangeLength <= 0){
            throw new IllegalArgumentException("range length must be positive");
        }
        else if(startIndex < 0){
            throw new IllegalArgumentException("start index must not be negative");
        }else if(startIndex >= rangeLength){
            throw new IllegalArgumentException("start index must be smaller than range length");
        }
         for(int i = 0; i < rangeLength; i++){
            int index = (startIndex + i) % rangeLength;
            int testPort = rangeStartPort + index;
            if(!isSocketInUse(host, testPort)){
                return testPort;
            }
        }
         return -1;
    }

    private static boolean isSocketInUse(final String host, final int port){
        try {
            new Socket(host, port).close();
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    private static XPathExpression createXPathExpression(final String expression) {
        try {
            return X_PATH.compile(expression);
        } catch (final Exception e) {
            LogService.getRoot()
                    .log(Level.SEVERE, "Failed to init XPath expression for KS engine - cannot read results", e);
        }
        return null;
    }

    private static Pattern createRegularExpression(final String expression) {
        try {
            return Pattern.compile(expression);
        } catch (final Exception e) {
            LogService.getRoot()
                    .log(Level.SEVERE, "Failed to init regular expression for KS engine - cannot read results", e);
        }
        return null;
    }

    /**
     * Returns the jar name for the system specifc engine.
     * @return the jar name for the system specific engine
     */
    private static String getKSEngineSystemJarName(){
        String name = "ksengine-";
        switch (SystemInfoUtilities.getOperatingSystem()){
            case WINDOWS:
                name += "win64";
                break;
            case OSX:
                name += "mac";
                break;
            default:
                // Targeting the linux version
                name += "ubuntu24";
        }
        return name + "-" + PlatformUtilities.getKsEngineVersion() + ".jar";
    }

    /**
     * Finds and returns the path for the KS Engine jar depending on the current running system.
     *
     * @throws IOException
     *         if the jar cannot be found on the classpath
     */
    private static Path getJarPath() throws IOException {
        String[] classPathValues = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
        final String systemJarName = getKSEngineSystemJarName();
        for (String classPathEntry : classPathValues) {
            if (classPathEntry.endsWith(systemJarName)) {
                return Paths.get(classPathEntry);
            }
        }
        throw new IOException( "System specific jar '" + getKSEngineSystemJarName() + "' not found on classpath");
    }

    /**
     * Simply creates a stream provider for the system specific KS Engine jar found on the classpath.
     * @return a provider that can create an InputStream from the path to the KS Engine jar.
     */
    private static InternalKSEngineInstaller.EngineZipStreamProvider createJarPathProvider() {
        return () -> {
            Path zipPath = null;
            try {
                zipPath = getJarPath();
            } catch (final IOException e) {
                throw new KSEngineInstallationException("engine zip not found", e);
            }
            try {
                return Files.newInputStream(zipPath);
            } catch (final IOException e) {
                throw new KSEngineInstallationException("failed to create zip stream", e);
            }
        };
    }
}
