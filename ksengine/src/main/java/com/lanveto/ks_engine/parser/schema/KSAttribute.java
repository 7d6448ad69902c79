/*
 * Holds the fixed description of one attribute: its name, index, whether it is dependent, how it
 * is displayed and how its values are grouped. All fields are final and set once by the
 * constructor. The State and Display enums each turn a string into a constant and fall back to a
 * default for any other text.
 */
package com.lanveto.ks_engine.parser.schema;

import java.util.Locale;

/**
 * Representation of a KS Attribute.
 *
 */
public class KSAttribute {

    private final String name;
    private final int index;
    private final State state;
    private final Display display;
    private final Grouping grouping;

    public enum State {
        INDEPENDENT, DEPENDENT;

        public static State forString(final String stateStr) {
            // Matches "dependent" in any letter case; any other text, including an empty string,
            // gives INDEPENDENT, and a null string throws NullPointerException. Locale.ENGLISH
            // keeps the lowercasing the same whatever the default locale is.
            return stateStr.toLowerCase(Locale.ENGLISH).equals("dependent") ? DEPENDENT : INDEPENDENT;
        }
    }

    public enum Display {
        RANGE, PRESENT;

        public static Display forString(final String displayStr) {
            // Only "range" in any case gives RANGE; everything else falls back to PRESENT.
            return displayStr.toLowerCase(Locale.ENGLISH).equals("range") ? RANGE : PRESENT;
        }
    }


    public enum Grouping {
        CONTINUOUS, ORDERED, UNORDERED
    }

    public KSAttribute(final String name,
                       final int index,
                       final State state,
                       final Display display,
                       final Grouping grouping) {
        this.name = name;
        this.index = index;
        this.state = state;
        this.display = display;
        this.grouping = grouping;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public State getState() {
        return this.state;
    }

    public Display getDisplay() {
        return this.display;
    }

    public Grouping getGrouping() {
        return this.grouping;
    }

    @Override
    public String toString() {
        return "KSAttribute{" + "name='" + name + '\'' + ", index=" + index + ", state=" + state + ", display="
                + display + ", grouping=" + grouping + '}';
    }
}
