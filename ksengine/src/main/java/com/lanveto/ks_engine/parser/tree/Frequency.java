/*
 * Immutable holder of a weighted and an unweighted frequency, both kept as strings exactly as
 * given; the constructor neither parses nor checks for null.
 */
package com.lanveto.ks_engine.parser.tree;

public class Frequency {

    private final String weighted;
    private final String unweighted;

    public Frequency(String weighted, String unweighted) {
        this.weighted = weighted;
        this.unweighted = unweighted;
    }

    /**
     * @return the weighted Frequency
     */
    public String getWeighted() {
        return weighted;
    }

    /**
     * @return the unweighted Frequency
     */
    public String getUnweighted() {
        return unweighted;
    }

    @Override
    public String toString() {
        // A null value prints as null inside the quotes.
        return "Frequency{" +
                "weighted='" + weighted + '\'' +
                ", unweighted='" + unweighted + '\'' +
                '}';
    }
}
