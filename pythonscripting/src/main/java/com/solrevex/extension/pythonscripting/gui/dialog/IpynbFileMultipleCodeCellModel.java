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

    private CodeCell.InputSupplier inputSupplier;

    public IpynbFileMultipleCodeCellModel(CodeCell.InputSupplier inputSupplier) {
        this.inputSupplier = inputSupplier;
    }

    @Override
    public List<CodeCell> getCellContents() {
        try (Reader r = inputSupplier.get()) {
            return ScriptingTools.readNotebook(r);
        } catch (IOException | JSONException e) {
            Throwable t = e;
            if (e.getCause() instanceof JSONException) {
                t = e.getCause();
            }
            List<CodeCell> result = new ArrayList<>();
            StringWriter w = new StringWriter();
            t.printStackTrace(new PrintWriter(w));
            result.add(new ErrorCodeCell("'''\nError during reading IPython notebook: \n\n" + w.toString() + "\n'''"));
            return result;
        }
    }

    @Override
    public boolean hasTags() {
        try (Reader r = inputSupplier.get()) {
            return !ScriptingTools.readTagsFromNotebook(r).isEmpty();
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
