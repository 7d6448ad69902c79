package com.lanveto.ks_engine.query;

import com.lanveto.ks_engine.bridge.util.KSEngineConstants;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;

import java.util.List;
import java.util.logging.Level;

/**
 * This class represents an Error returned from the KS Engine.
 * An error is received on an invalid queries.
 *
 */
public class KSError {

    private static final String UNKNOWN_ID = "unknown";

    private final String errorMessage;
    private final String errorID;

    /**
     * Standard Constructor
     *
     * @param errorLines
     *         the lines that shall be part of this error
     */
    public KSError(List<String> errorLines) {
        ValidationUtilV2.requireNonEmptyList(errorLines, "errorLines");
        StringBuilder sb = new StringBuilder();

        errorID = extractErrorID(errorLines.get(0));
        for (int i = 1; i < errorLines.size(); i++) {
            sb.append(errorLines.get(i)).append("\n");
        }
        errorMessage = sb.toString();
    }

    /**
     * Returns the errorMessage.
     *
     * @return the errorMessage
     */
    public String getErrorAsString() {
        return errorMessage;
    }

    /**
     * Returns the errorID.
     *
     * @return the error ID
     */
    public String getErrorID() {
        return errorID;
    }

    /**
     * Extracts the errorID from the line.
     * The errorID is delivered in the first line.
     *
     * @param line
     *         the line that contains the errorID
     * @return the errorID
     */
    private String extractErrorID(String line) {
        if (line.startsWith(KSEngineConstants.PREFIX_KS_ERROR)) {
            return line.substring(KSEngineConstants.PREFIX_KS_ERROR.length() + 1);
        } else {
            LogService.getRoot()
                    .log(Level.SEVERE,
                            () -> String.format(
                                    "UNEXPECTED RESULT RETURNED FROM KS ENGINE: line did not contain expected error id: %s", line));

            return UNKNOWN_ID;
        }
    }

}
