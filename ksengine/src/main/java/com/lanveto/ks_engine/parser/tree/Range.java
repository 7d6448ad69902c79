/*
 * Wraps a growable list of string pairs that starts empty; callers add pairs through the live list
 * returned by getRanges, and isEmpty reports whether any exist.
 */
package com.lanveto.ks_engine.parser.tree;

import com.solrevex.tools.container.Pair;

import java.util.ArrayList;
import java.util.List;

public class Range {

    private final List<Pair<String,String>> ranges;

    public Range() {
        this.ranges = new ArrayList<>();
    }

    public List<Pair<String,String>> getRanges() {
        return ranges;
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    @Override
    public String toString() {
        return "Range{" +
                "ranges=" + ranges +
                '}';
    }
}
