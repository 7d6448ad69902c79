/*
 * Turns an IPython notebook into code cells, reading it from a new reader that the supplier
 * provides on each call. Read or parse failures become a single error cell holding the stack
 * trace, so callers still get a list. The tag check reports false on failure.
 */
package com.solrevex.extension.pythonscripting.gui.dialog;

import com.solrevex.extension.pythonscripting.tools.ScriptingTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IpynbFileMultipleCodeCellModel implements MultipleCodeCellModel {

    /**
     * Called once per method call; try-with-resources closes each reader it returns.
     */
    private CodeCell.InputSupplier inputSupplier;

    public IpynbFileMultipleCodeCellModel(CodeCell.InputSupplier inputSupplier) {
        this.inputSupplier = inputSupplier;
    }

    @Override
    public List<CodeCell> getCellContents() {
        try (Reader reader = inputSupplier.get()) {
            return ScriptingTools.readNotebook(reader);
        } catch (IOException | JSONException e) {
            Throwable error = e;
            // When an IOException wraps a JSON parse error, the trace of that cause is shown
            // instead.
            if (e.getCause() instanceof JSONException) {
                error = e.getCause();
            }
            List<CodeCell> result = new ArrayList<>();
            StringWriter stackTrace = new StringWriter();
            error.printStackTrace(new PrintWriter(stackTrace));
            // Triple quotes make the error text a Python string literal, not code.
            result.add(new ErrorCodeCell("'''\nError during reading IPython notebook: \n\n" + stackTrace.toString() + "\n'''"));
            return result;
        }
    }

    @Override
    public boolean hasTags() {
        try (Reader reader = inputSupplier.get()) {
            return !ScriptingTools.readTagsFromNotebook(reader).isEmpty();
        } catch (IOException | JSONException e) {
            // A notebook that cannot be read counts as having no tags.
            return false;
        }
    }
}
