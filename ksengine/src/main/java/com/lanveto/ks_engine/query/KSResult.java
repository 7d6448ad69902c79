package com.lanveto.ks_engine.query;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryProcessingException;
import com.lanveto.ks_engine.parser.KSEngineParsers;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.table.Table;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;

import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * This class represents a Result returned from the KS Engine.
 * A result is received on a successful query.
 *
 */
public class KSResult {

    /**
     * The id sits between these markers, e.g. "]]>abc<[[" yields "abc".
     */
    private static final String ID_PREFIX = "]]>";
    private static final String ID_SUFFIX = "<[[";
    /**
     * Reserved id set by the no-arg constructor. A parsed result whose id equals this also counts
     * as empty.
     */
    public static final String EMPTY_ID = "EMPTY";

    private final String resultID;
    private final String result;
    private final Table resultTable;

    /** constructor for a (valid) empty result */
    public KSResult() {
        resultID = EMPTY_ID;
        result = "";
        // The empty result has no table, so getResultAsTable returns null for it.
        resultTable = null;
    }

    /**
     * Standard Constructor
     *
     * @param resultLines
     *         the lines that need to be parsed,
     *         this usually comes from the response of a query
     * @throws KSEngineQueryProcessingException if the result could not be parsed successfully
     */
    public KSResult(List<String> resultLines) throws KSEngineQueryProcessingException {
        try {
            // With one line, that line is both first and last, so the id check passes and the body
            // is empty.
            ValidationUtilV2.requireNonEmptyList(resultLines, "resultLines");
            StringBuilder sb = new StringBuilder();

            int numberOfLines = resultLines.size();
            // resultID must be assigned before validateResultID, which compares against this
            // field.
            resultID = extractResultID(resultLines.get(0));
            validateResultID(resultLines.get(numberOfLines - 1));
            // Only the lines between the first and last form the body, each ending in "\n"; e.g. 4
            // lines give 2 body lines.
            for (int i = 1; i < numberOfLines - 1; i++) {
                sb.append(resultLines.get(i)).append("\n");
            }
            result = sb.toString();
            // Parsing happens only after both id lines check out.
            resultTable = KSEngineParsers.parseDataTable(result);
        } catch (KSEngineParserException | RuntimeException e) {
            throw new KSEngineQueryProcessingException(e);
        }
    }

    /**
     * Returns the resultID.
     *
     * @return the resultID
     */
    public String getResultID() {
        return resultID;
    }

    /**
     * Returns if the result is recognized as empty.
     *
     * @return {@code true} if the is empty
     */
    public boolean isEmptyResult() {
        return EMPTY_ID.equals(getResultID());
    }

    /**
     * Returns the result in String representation.
     *
     * @return the resultString
     */
    public String getResultAsString() {
        return result;
    }

    /**
     * @return the result as a {@link Table}, null if this result does not contain a table
     */
    public Table getResultAsTable() {
        return resultTable;
    }


    /**
     * Extracts the resultID from the line.
     * The resultID is delivered in the first/last line.
     *
     * @param line
     *         the line that contains the resultID
     * @return the resultID
     * @throws KSEngineQueryProcessingException
     *         for unexpected values
     */
    private String extractResultID(String line) throws KSEngineQueryProcessingException {

        Matcher idMatcher = KSEngineTools.RESULT_ID_PATTERN.matcher(line);

        // find() searches anywhere in the line, and only the first match is used.
        if (idMatcher.find()) {
            String match = idMatcher.group(0);
            // A match lacking either marker is rejected instead of being trimmed.
            if (match.startsWith(ID_PREFIX) && match.endsWith(ID_SUFFIX)) {
                // Strips the prefix and suffix lengths from the matched text, leaving only the id.
                return match.substring(ID_PREFIX.length(), match.length() - ID_SUFFIX.length());
            } else {
                LogService.getRoot()
                        .log(Level.SEVERE,
                                () -> String.format(
                                        "UNEXPECTED RESULT RETURNED FROM KS ENGINE: line did not contain expected result id format: %s",
                                        match));
                throw new KSEngineQueryProcessingException(
                        new IllegalStateException("Line did not contain expected result id format"));
            }
        } else {
            LogService.getRoot()
                    .log(Level.SEVERE,
                            () -> String.format(
                                    "UNEXPECTED RESULT RETURNED FROM KS ENGINE: line did not contain result id: %s", line));
            throw new KSEngineQueryProcessingException(new IllegalStateException("Line did not contain result id"));
        }
    }

    /**
     * Validates the resultID is as expected.
     * The resultID is delivered in the first/last line.
     *
     * @param lastLine
     *         the line that contains the last result ID of the result
     * @throws KSEngineQueryProcessingException
     *         for unexpected values
     */
    private void validateResultID(String lastLine) throws KSEngineQueryProcessingException {
        String lastLineResultID = extractResultID(lastLine);
        // The first and last lines must carry the same id, or the whole result is rejected.
        if (!resultID.equals(lastLineResultID)) {
            LogService.getRoot()
                    .log(Level.SEVERE, () -> String.format(
                            "UNEXPECTED RESULT RETURNED FROM KS ENGINE: First line and last line contained different result ids: %s %s",
                            resultID, lastLineResultID));
            throw new KSEngineQueryProcessingException(
                    new IllegalStateException("First line and last line contained different result ids"));
        }
    }

}
