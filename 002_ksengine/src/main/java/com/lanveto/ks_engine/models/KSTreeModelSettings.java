package com.lanveto.ks_engine.models;

import com.solrevex.tools.ValidationUtilV2;

/**
 * Collects the tweakable parameters for KS Model trees. All values have defaults, so building a full settings object
 * is not necessary.
 */
public class KSTreeModelSettings {


    public enum MissingValueHandling {

        USE("null"),

        IGNORE("ignore"),

        FLOAT("float");

        private final String representation;

        MissingValueHandling(String representation) {
            this.representation = representation;
        }

        public String getRepresentation() {
            return representation;
        }
    }

    public enum IntervalType {
        STATIC("THRESHOLDS"),

        DYNAMIC("AUTOMATIC");

        private final String representation;

        IntervalType(String representation) {
            this.representation = representation;
        }

        public String getRepresentation() {
            return representation;
        }
    }

    public enum OrderedDisplay {
        RANGE("Range"),
        PRESENT("Present"),
        ALL("All");

        private final String representation;

        OrderedDisplay(String representation) {
            this.representation = representation;
        }

        public String getRepresentation() {
            return representation;
        }

    }


    private double pValue;

    private int maxBranches;

    private int minCardinalityForContinuous;

    private boolean breakApart;

    private int nominalMaxBins;

    private MissingValueHandling nominalMissingValueHandling;

    private int continuousMaxIntervals;

    private MissingValueHandling continuousMissingValueHandling;

    private IntervalType continuousIntervalType;

    private OrderedDisplay ordinalOrderedDisplay;

    private MissingValueHandling ordinalMissingValueHandling;

    /**
     * Creates default settings.
     */
    public KSTreeModelSettings() {
        setPValue(0.05);
        setMaxBranches(0);
        setMinCardinalityForContinuous(50);
        setBreakApart(true);
        setNominalMaxBins(50);
        setNominalMissingValueHandling(MissingValueHandling.USE);
        setContinuousMaxIntervals(10);
        setContinuousMissingValueHandling(MissingValueHandling.FLOAT);
        setContinuousIntervalType(IntervalType.STATIC);
        setOrdinalOrderedDisplay(OrderedDisplay.RANGE);
        setOrdinalMissingValueHandling(MissingValueHandling.FLOAT);

    }

    public double getPValue() {
        return pValue;
    }

    public void setPValue(double pValue) {
        if (pValue < 0 || pValue > 1) {
            throw new IllegalArgumentException("pValue must be within [0, 1]");
        }
        this.pValue = pValue;
    }

    public int getMaxBranches() {
        return maxBranches;
    }

    public void setMaxBranches(int maxBranches) {
        if (maxBranches < 0) {
            throw new IllegalArgumentException("maxBranches must not be < 0!");
        }
        this.maxBranches = maxBranches;
    }

    public int getMinCardinalityForContinuous() {
        return minCardinalityForContinuous;
    }

    public void setMinCardinalityForContinuous(int minCardinalityForContinuous) {
        if (minCardinalityForContinuous < 0) {
            throw new IllegalArgumentException("minCardinalityForContinuous must not be < 0!");
        }
        this.minCardinalityForContinuous = minCardinalityForContinuous;
    }

    public boolean isBreakApart() {
        return breakApart;
    }

    public void setBreakApart(boolean breakApart) {
        this.breakApart = breakApart;
    }

    public int getNominalMaxBins() {
        return nominalMaxBins;
    }

    public void setNominalMaxBins(int nominalMaxBins) {
        if (nominalMaxBins < 1) {
            throw new IllegalArgumentException("nominalMaxBins must not be < 1!");
        }
        this.nominalMaxBins = nominalMaxBins;
    }

    public MissingValueHandling getNominalMissingValueHandling() {
        return nominalMissingValueHandling;
    }

    public void setNominalMissingValueHandling(MissingValueHandling nominalMissingValueHandling) {
        this.nominalMissingValueHandling = ValidationUtilV2.requireNonNull(nominalMissingValueHandling, "nominalMissingValueHandling");
    }

    public int getContinuousMaxIntervals() {
        return continuousMaxIntervals;
    }

    public void setContinuousMaxIntervals(int continuousMaxIntervals) {
        if (continuousMaxIntervals < 1) {
            throw new IllegalArgumentException("continuousMaxIntervals must not be < 1!");
        }
        this.continuousMaxIntervals = continuousMaxIntervals;
    }

    public MissingValueHandling getContinuousMissingValueHandling() {
        return continuousMissingValueHandling;
    }

    public void setContinuousMissingValueHandling(MissingValueHandling continuousMissingValueHandling) {
        this.continuousMissingValueHandling = ValidationUtilV2.requireNonNull(continuousMissingValueHandling, "continuousMissingValueHandling");
    }

    public IntervalType getContinuousIntervalType() {
        return continuousIntervalType;
    }

    public void setContinuousIntervalType(IntervalType continuousIntervalType) {
        this.continuousIntervalType = ValidationUtilV2.requireNonNull(continuousIntervalType, "continuousIntervalType");
    }

    public OrderedDisplay getOrdinalOrderedDisplay() {
        return ordinalOrderedDisplay;
    }

    public void setOrdinalOrderedDisplay(OrderedDisplay ordinalOrderedDisplay) {
        this.ordinalOrderedDisplay = ValidationUtilV2.requireNonNull(ordinalOrderedDisplay, "ordinalOrderedDisplay");
    }

    public MissingValueHandling getOrdinalMissingValueHandling() {
        return ordinalMissingValueHandling;
    }

    public void setOrdinalMissingValueHandling(MissingValueHandling ordinalMissingValueHandling) {
        this.ordinalMissingValueHandling = ValidationUtilV2.requireNonNull(ordinalMissingValueHandling, "ordinalMissingValueHandling");
    }


    @Override
    public String toString() {
        return "KSTreeModelSettings{" +
                "pValue=" + pValue +
                ", maxBranches=" + maxBranches +
                ", minCardinalityForContinuous=" + minCardinalityForContinuous +
                ", breakApart=" + breakApart +
                ", nominalMaxBins=" + nominalMaxBins +
                ", nominalMissingValueHandling=" + nominalMissingValueHandling +
                ", continuousMaxIntervals=" + continuousMaxIntervals +
                ", continuousMissingValueHandling=" + continuousMissingValueHandling +
                ", continuousIntervalType=" + continuousIntervalType +
                ", ordinalOrderedDisplay=" + ordinalOrderedDisplay +
                ", ordinalMissingValueHandling=" + ordinalMissingValueHandling +
                "}";
    }

    private static KSTreeModelSettings instance;
    static synchronized public KSTreeModelSettings getInstance() {
        if (instance == null) {
            instance = new KSTreeModelSettings();
        }
        return instance;
    }
}
