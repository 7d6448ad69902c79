/*
 * Holds one notebook cell's source text with its set of tags, and a flag for whether the cell can
 * carry tags. The tag set passed in is stored as given and returned by the getter, so changes to
 * it by a caller show up in the cell.
 */
package com.solrevex.extension.pythonscripting.gui.dialog;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/**
 * A code cell in a notebook that has been segmented for easy handling.
 *
 */
public class CodeCell {
    private String source;
    private Set<String> tags;
    /**
     * Defaults to true; only the boolean constructor can turn it off.
     */
    private boolean supportsTags = true;

    public CodeCell(String source, Set<String> tags) {
        this.source = source;
        this.tags = tags;
    }

    public CodeCell(String source) {
        this(source, new HashSet<>());
    }

    public CodeCell(String source, boolean supportsTags) {
        // Starts with an empty tag set, then overrides the default flag.
        this(source, new HashSet<>());
        this.supportsTags = supportsTags;
    }

    public String getSource() {
        return source;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean supportsTags(){
        return supportsTags;
    }

    /**
     * Lets a caller supply a fresh Reader on demand, reporting read failures as IOException.
     */
    public static interface InputSupplier {
        public Reader get() throws IOException;
    }

}
