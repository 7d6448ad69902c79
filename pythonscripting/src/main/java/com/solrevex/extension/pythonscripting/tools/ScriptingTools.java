package com.solrevex.extension.pythonscripting.tools;

import com.solrevex.extension.pythonscripting.gui.dialog.CodeCell;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads Jupyter notebooks ({@code .ipynb} files, JSON): their code cells and the tags in the cells' metadata.
 */
public final class ScriptingTools {

    private ScriptingTools() {
        throw new AssertionError("Static utility class must not be instantiated.");
    }

    /**
     * Reads the code cells of a notebook, in their order, with their tags.
     *
     * @param reader the notebook
     * @return the code cells
     * @throws JSONException if the input is no notebook
     */
    public static List<CodeCell> readNotebook(Reader reader) {
        List<CodeCell> cells = new ArrayList<>();
        for (JSONObject cell : readCodeCells(reader)) {
            Object source = cell.opt("source");
            StringBuilder text = new StringBuilder();
            if (source instanceof JSONArray) {
                for (Object line : (JSONArray) source) {
                    text.append(line);
                }
            } else if (source != null) {
                text.append(source);
            }
            cells.add(new CodeCell(text.toString(), readTags(cell)));
        }
        return cells;
    }

    /**
     * Reads the tags of the code cells of a notebook.
     *
     * @param reader the notebook
     * @return every tag of a code cell, in the order they first appear
     * @throws JSONException if the input is no notebook
     */
    public static Collection<String> readTagsFromNotebook(Reader reader) {
        Set<String> tags = new LinkedHashSet<>();
        for (JSONObject cell : readCodeCells(reader)) {
            tags.addAll(readTags(cell));
        }
        return tags;
    }

    private static List<JSONObject> readCodeCells(Reader reader) {
        JSONArray cells = new JSONObject(new JSONTokener(reader)).getJSONArray("cells");
        List<JSONObject> codeCells = new ArrayList<>();
        for (int i = 0; i < cells.length(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            if ("code".equals(cell.optString("cell_type"))) {
                codeCells.add(cell);
            }
        }
        return codeCells;
    }

    private static Set<String> readTags(JSONObject cell) {
        Set<String> tags = new LinkedHashSet<>();
        JSONObject metadata = cell.optJSONObject("metadata");
        JSONArray array = metadata == null ? null : metadata.optJSONArray("tags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        }
        return tags;
    }
}
