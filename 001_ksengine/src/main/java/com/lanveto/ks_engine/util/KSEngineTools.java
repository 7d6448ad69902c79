package com.lanveto.ks_engine.util;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.bridge.installer.InternalKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.KSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.LinuxKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.MacKSEngineInstaller;
import com.lanveto.ks_engine.bridge.installer.WindowsKSEngineInstaller;
import com.solrevex.belt.column.Column;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PlatformUtilities;
import com.solrevex.tools.SystemInfoUtilities;
import com.solrevex.tools.ValidationUtilV2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides utility methods for KS engine client code.
 *
 */
public enum KSEngineTools {
    ; // no instances

    private static final String KS_ENGINE_INFINITY = "INF";
    private static final String KS_ENGINE_NEGATIVE_INFINITY = "-INF";

    /** regular expression for parsing KS query results - result ID */
    private static final String KS_RESULT_ID_REGEX = "]]>[a-z\\d]*<\\[\\[";

    /** regular expression for KS encoded unicode characters */
    private static final String KS_UNICODE_REGEX = "_x([A-F0-9]{3,4})_";

    /** regular expression for removing square brackets from KS storage and column names */
    private static final String KS_SQUARE_BRACKET_REGEX = "[\\[\\]]"; // RegEx for sq. brackets

    /** regular expression for KS node IDs, either "x" or made of "x", digits, "/" and "." ending with a digit */
    private static final String KS_NODE_ID_REGEX = "x|[x\\d\\/\\.]*\\d+";

    /* XPATH EXPRESSIONS */
    private static final String KS_RESULT_XPATH_COLUMNS = "//element[@name='row']/complexType/sequence/element";
    private static final String KS_RESULT_XPATH_ROWS = "/root/row";
    private static final String KS_SPLIT_REPORT_XPATH_SPLITS = "/node/split";
    private static final String KS_SPLIT_REPORT_XPATH_SPLIT_VALUES = "split-parameters/value";

    /* XPATH */
    private static final XPath X_PATH = XPathFactory.newInstance().newXPath();

    /* REGEX */
    public static final Pattern RESULT_ID_PATTERN = createRegularExpression(KS_RESULT_ID_REGEX);
    public static final Pattern KS_UNICODE_PATTERN = createRegularExpression(KS_UNICODE_REGEX);

    /** KS Engine Xpath expressions */
    public static final XPathExpression XPATH_EXPRESSION_COLUMNS = createXPathExpression(KS_RESULT_XPATH_COLUMNS);
    public static final XPathExpression XPATH_EXPRESSION_ROWS = createXPathExpression(KS_RESULT_XPATH_ROWS);
    public static final XPathExpression XPATH_EXPRESSION_SPLIT_REPORT_SPLITS = createXPathExpression(KS_SPLIT_REPORT_XPATH_SPLITS);
    public static final XPathExpression XPATH_EXPRESSION_SPLIT_REPORT_SPLIT_VALUES = createXPathExpression(
            KS_SPLIT_REPORT_XPATH_SPLIT_VALUES);

    /**
     * Blacklisted characters for the use in KS Storage names
     */
    public static final String[] KS_BLACKLISTED_STORAGE_STRINGS = {"/", "\\", ":", "*", "?", "|", "<", ">", "[", "]", "(", ")",
            "{", "}", "+", "#", "&", "!", "%", "`", "'", "\"", "@", "$", "^", ",", ".", ";", "="};

    /**
     * Blacklisted characters for the use in KS Column names
     */
    public static final String[] KS_BLACKLISTED_COLUMN_STRINGS = {"\"", "`", "'", "[", "]"};

    /**
     * @return a new engine installer instance to wrap an externally installed engine (no check or install will be performed)
     */
    public static KSEngineInstaller createInstallerForExternalKSEngine() {
        return new KSEngineInstaller() {

            @Override
            public boolean isEngineInstalled() {
                return true; // an external engine is always considered installed
            }

            @Override
            public void installEngine() {
                // no-op
            }

            @Override
            public boolean isKSEngineRunning() {
                // the state of an external engine is unknown, so it is assumed to be running
                return true;
            }

            @Override
            public void startKSEngine() {
                // no-op for an external KS engine installation
            }

            @Override
            public boolean isKSEngineShutdownPossible() {
                return false;
            }

            @Override
            public void shutdownKSEngine() {
                //Shutdown of the external KS Engine will not be performed
            }
        };
    }

    /**
     * @return a new engine installer instance that will install the engine from a bundled jar that is on classpath
     */
    public static InternalKSEngineInstaller createBundledSystemSpecificInstaller() {
        if(SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.WINDOWS) {
           return new WindowsKSEngineInstaller(createJarPathProvider());
        } else if(SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.OSX) {
           return new MacKSEngineInstaller(createJarPathProvider());
        }
        else {
            return new LinuxKSEngineInstaller(createJarPathProvider());
        }
    }


    /**
     * Returns a {@link Column.TypeId} in Enum representation of the given type. In case no type is known, IllegalArgumentException
     * is thrown.
     *
     * @param ksType
     *         the ksType in String representation; Must not be {@code null} or {@link String#isEmpty() empty}.
     * @return the {@link Column.TypeId} for the given ksType
     * @throws IllegalArgumentException
     *         if no type is known or the given parameter is {@code null} or
     *         {@link String#isEmpty() empty}.
     */
    public static Column.TypeId getTypeIdForKSType(String ksType) {
        switch (ValidationUtilV2.requireNonEmptyString(ksType, "ksType")) {
            case "xsd:string":
            case "xsd:boolean":
                return Column.TypeId.NOMINAL;
            case "xsd:short":
            case "xsd:int":
            case "xsd:unsignedShort":
            case "xsd:unsignedInt":
                return Column.TypeId.INTEGER_53_BIT;
            case "xsd:double":
                return Column.TypeId.REAL;
            case "xsd:dateTime":
                return Column.TypeId.DATE_TIME;
            case "xsd:time":
                return Column.TypeId.TIME;
            default:
                LogService.getRoot().log(Level.WARNING, () -> String.format("Unknown KS result column type '%s', no mapping found!", ksType));
                throw new IllegalArgumentException("Unknown KS column type " + ksType);
        }
    }

    /**
     * Returns a {@link Column.TypeId} in Enum representation of the given db data type. In case no type is known, IllegalArgumentException
     * is thrown.
     *
     * @param ksDBDataType
     *         the KS db data type code
     * @return the {@link Column.TypeId} for the given ksType
     * @throws IllegalArgumentException
     *         if no type is known.
     */
    public static Column.TypeId getTypeIdForKSDBDataType(int ksDBDataType) {
        switch (ksDBDataType) {
            case 2:
            case 3:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return Column.TypeId.INTEGER_53_BIT;
            case 4:
            case 5:
            case 131:
                return Column.TypeId.REAL;
            case 11:
                return Column.TypeId.INTEGER_53_BIT;
            case 129:
            case 130:
                return Column.TypeId.NOMINAL;
            case 134:
                return Column.TypeId.TIME;
            case 135:
                return Column.TypeId.DATE_TIME;
            default:
                LogService.getRoot().log(Level.WARNING, () -> String.format("Unknown KS DB data type '%d', no mapping found!", ksDBDataType));
                throw new IllegalArgumentException("Unknown KS DB data type " + ksDBDataType);
        }
    }

    /**
     * KS Engine returns Unicode using hex-value in the following form "_xHHhh_", this will be converted into Java unicode strings
     *
     * @param ksString
     *         String containing the KS encoded Unicode.
     * @return the corresponding Java Unicode String
     */
    public static String convertKSUnicodeToJavaUnicode(String ksString) {
        Matcher idMatcher = KS_UNICODE_PATTERN.matcher(ValidationUtilV2.requireNonNull(ksString, "ksString"));
        return idMatcher.replaceAll(matchResult -> {
            String unicodeNumbers = idMatcher.group(1);
            return new String(Character.toChars(Integer.parseInt(unicodeNumbers, 16)));
        });
    }

    /**
     * Removes all square brackets from a given String which should be a KS storage name.
     * At least one character must remain string cannot be empty.
     *
     * @param name
     *         String to be stripped of square brackets, Must not be {@code null} or {@link String#isEmpty() empty} after
     *         stripping.
     * @return given {@code name} with all square brackets removed.
     * @throws KSEngineWorkspaceInvalidNameException
     *         if the given parameter is or result in {@code null} or {@link String#isEmpty() empty}
     *         after replacing square brackets or if the name contains other not allowed characters.
     */
    public static String stripSquareBracketsAndValidateStorageName(String name) throws KSEngineWorkspaceInvalidNameException {
        return checkStorageNameValidity(stripSquareBrackets(name));
    }

    /**
     * Removes all square brackets from a given String which should be a KS column name.
     * At least one character must remain string cannot be empty.
     *
     * @param name
     *         String to be stripped of square brackets, Must not be {@code null} or {@link String#isEmpty() empty} after
     *         stripping.
     * @return given {@code name} with all square brackets removed.
     * @throws KSEngineWorkspaceInvalidNameException
     *         if the given parameter is or result in {@code null} or {@link String#isEmpty() empty}
     *         after replacing square brackets or if the name contains other not allowed characters.
     */
    public static String stripSquareBracketsAndValidateColumnName(String name) throws KSEngineWorkspaceInvalidNameException {
        return checkColumnNameValidity(stripSquareBrackets(name));
    }

    /**
     * Removes all square brackets from a given String.
     *
     * @param name
     *         String to be stripped of square brackets, may be {@code null}
     * @return given {@code name} with all square brackets removed, or {@code null} if {@code name} is {@code null}
     */
    public static String stripSquareBrackets(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll(KS_SQUARE_BRACKET_REGEX, "");
    }

    /**
     * Removes all blacklisted characters from the given String.
     *
     * @param name
     *         String to be stripped of blacklisted characters
     * @return given input with all blacklisted characters removed
     * @throws NullPointerException if {@code emptyResultReplacement} is {@code null}
     */
    public static String stripBlacklistedStorageCharacters(String name, Supplier<String> emptyResultReplacement){
        if (name == null) {
            return null;
        }

        String result = name.trim();
        result = StringUtils.replaceEachRepeatedly(result, KS_BLACKLISTED_STORAGE_STRINGS, IntStream.range(0, KS_BLACKLISTED_STORAGE_STRINGS.length).mapToObj(i-> "").toArray(String[]::new));

        return result.isEmpty() ? ValidationUtilV2.requireNonNull(emptyResultReplacement, "emptyResultReplacement").get() : result;
    }

    /**
     * Check the given String for blacklisted characters
     *
     * @param name
     *         String to be checked for blacklisted characters, Must not be {@code null} or {@link String#isEmpty() empty}.
     * @return input {@code name}
     * @throws KSEngineWorkspaceInvalidNameException
     *         if the given parameter is or contains a blacklisted character
     */
    public static String checkStorageNameValidity(String name) throws KSEngineWorkspaceInvalidNameException {
        try {
            ValidationUtilV2.requireNonEmptyString(name, "name");
        } catch (RuntimeException e) {
            throw new KSEngineWorkspaceInvalidNameException(e.getMessage(), name);
        }

        for (String blacklistedString : KS_BLACKLISTED_STORAGE_STRINGS) {
            if (name.contains(blacklistedString)) {
                throw new KSEngineWorkspaceInvalidNameException("Name contains forbidden character: " + blacklistedString,
                        name, blacklistedString);
            }
        }

        return name;
    }

    /**
     * Check the given String for blacklisted characters
     *
     * @param name
     *         String to be check for blacklisted characters, Must not be {@code null} or {@link String#isEmpty() empty}.
     * @return input {@code name}
     * @throws KSEngineWorkspaceInvalidNameException
     *         if the given parameter is or contains a blacklisted character
     */
    public static String checkColumnNameValidity(String name) throws KSEngineWorkspaceInvalidNameException {
        try {
            ValidationUtilV2.requireNonEmptyString(name, "name");
        } catch (RuntimeException e) {
            throw new KSEngineWorkspaceInvalidNameException(e.getMessage(), name);
        }

        for (String blacklistedString : KS_BLACKLISTED_COLUMN_STRINGS) {
            if (name.contains(blacklistedString)) {
                throw new KSEngineWorkspaceInvalidNameException("Name contains forbidden character: " + blacklistedString, name,
                        blacklistedString);
            }
        }

        return name;
    }

    /**
     * Check if the given String is a valid Node ID
     *
     * @param nodeID
     *         String to be checked, "x" with optional "/" or "." if node is used in decision tree
     * @return input {@code nodeID}
     * @throws KSEngineWorkspaceInvalidNameException
     *         if the given parameter is or contains invalid characters
     */
    public static String checkNodeIDValidity(String nodeID) throws KSEngineWorkspaceInvalidNameException{
        try {
            ValidationUtilV2.requireNonEmptyString(nodeID, "nodeID");
        } catch (RuntimeException e) {
            throw new KSEngineWorkspaceInvalidNameException(e.getMessage(), nodeID);
        }

        if(!nodeID.matches(KS_NODE_ID_REGEX)){
            throw new KSEngineWorkspaceInvalidNameException("NodeID contains forbidden characters", nodeID);
        }

        return nodeID;
    }

    /**
     * Extracts a numeric value from a KS engine returned string
     *
     * @param valueRepresentation
     *          the string that represents the numeric value
     * @return the parsed value, infinity for "INF"/"-INF", or NaN if {@code null} or not parsable
     */
    public static double extractDouble(String valueRepresentation) {
        double valReal;

        try{
            valReal = valueRepresentation != null ? Double.parseDouble(valueRepresentation) : Double.NaN;
        } catch(NumberFormatException e){
            if(KS_ENGINE_INFINITY.equals(valueRepresentation)){
                valReal = Double.POSITIVE_INFINITY;
            } else if (KS_ENGINE_NEGATIVE_INFINITY.equals(valueRepresentation)){
                valReal = Double.NEGATIVE_INFINITY;
            } else {
                LogService.getRoot().log(Level.WARNING, String.format("Failed to parse %s as number", valueRepresentation));
                valReal = Double.NaN;
            }
        }

        return valReal;
    }

    /**
     * Initialize the XPath expression from the given string
     *
     * @param expression
     *            The xpath as string
     * @return XPathExpression that represents the given xpath
     */
    private static XPathExpression createXPathExpression(String expression) {
        XPathExpression xPathExpression = null;

        try {
            xPathExpression = X_PATH.compile(expression);
        } catch (Exception e) {
            LogService.getRoot()
                    .log(Level.SEVERE, "Failed to init XPath expression for KS engine - cannot read results", e);
        }

        return xPathExpression;
    }

    /**
     * Initialize the REGEX pattern from the given string
     *
     * @param expression
     *            The regex as string
     * @return the pattern that represents the given regex
     */
    private static Pattern createRegularExpression(String expression) {
        Pattern regExPattern = null;

        try {
            regExPattern = Pattern.compile(expression);
        } catch (Exception e) {
            LogService.getRoot()
                    .log(Level.SEVERE, "Failed to init regular expression for KS engine - cannot read results", e);
        }

        return regExPattern;
    }

    /**
     * Builds the KS Engine system specific Jar name based on the system type we are currently running on.
     * <p>
     * Used for finding system specific Jar package that contains the KS Engine installer.
     *
     * @return system KS Engine Jar name
     */
    private static String getKSEngineSystemJarName() {
        String name = "ksengine-";
        switch (SystemInfoUtilities.getOperatingSystem()) {
           case WINDOWS:
                name += "win64";
                break;
            case OSX:
                name += "mac";
                break;
            default:
                name += "linux";
                break;
        }
        name += "-"+ PlatformUtilities.getKsEngineVersion() +".jar";
        return name;
    }

    /**
     * Search class path for system Jar matching this systems properties and return the Jar path if exists.
     *
     * @return the path to the KS Engine installer Jar file
     * @throws IOException
     *         if the system specific jar is not found on classpath
     */
    private static Path getJarPath() throws IOException {
        // get classpath
        String classpath = System.getProperty("java.class.path");
        String[] classPathValues = classpath.split(File.pathSeparator);

        // get KSEngine jar name for my system
        String systemJarName = getKSEngineSystemJarName();

        for (String classPath : classPathValues) {
            if (classPath.endsWith(systemJarName)) {
                // ks engine jar file found
                return Paths.get(classPath);
            }
        }

        throw new IOException("System specific jar '" + systemJarName + "' not found on classpath");
    }

    /**
     * @return the system specific engine installer package stream
     */
    private static InternalKSEngineInstaller.EngineZipStreamProvider createJarPathProvider() {
        return () -> {
                    //We get the system specific packaged jar
                    Path zipPath = null;
                    try {
                        zipPath = getJarPath();
                    } catch (IOException e) {
                        throw new KSEngineInstallationException("engine zip not found", e);
                    }

                    try {
                        return Files.newInputStream(zipPath);
                    } catch (IOException e) {
                        throw new KSEngineInstallationException("failed to create zip stream", e);
                    }
                };
    }

}
