package com.lanveto.ks_engine.models;

import com.solrevex.tools.ValidationUtilV2;

/**
 * This class contains information about relevant settings required for creating a tree model
 */
public class KSTreeModelSettings {

  private static KSTreeModelSettings instance;

  private double pValue;
  private int maxBranches;
  private int minCardinalityForContinuous;
  private boolean breakApart;
  private int nominalMaxBins;
  private MissingValueHandling nominalMissingValueHandling;

  private int continuousMaxIntervals;
  private MissingValueHandling continuousMissingValueHandling;
  private IntervalType continuousIntervalType;
  private FormatType continuousFormatType;
  private OrderedDisplay ordinalOrderedDisplay;
  private MissingValueHandling ordinalMissingValueHandling;
  private FormatType ordinalFormatType;

  /**
   * Handling of missing values. Meaning depends on the context
   */
  public enum MissingValueHandling {

    /**
     * Use
     */
    USE("null"),
    /**
     * Ignore
     */
    IGNORE("ignore"),
    /**
     * Float
     */
    FLOAT("float");

    private final String representation;

    /**
     * Initiates this {@link MissingValueHandling} with the given queryRepresentation
     *
     * @param representation the queryRepresentation to be used for generating model specific queries
     */
    MissingValueHandling(String representation) {
      this.representation = representation;
    }

    /**
     * Generates the queryRepresentation of this {@link MissingValueHandling} that can be used as
     * part of a query
     *
     * @return queryRepresentation
     */
    public String getRepresentation() {
      return representation;
    }

  }

  /**
   * Type of interval
   */
  public enum IntervalType {

    /**
     * Static interval of type thresholds
     */
    STATIC("THRESHOLDS"),
    /**
     * Dynamic interval of type automatic
     */
    DYNAMIC("AUTOMATIC");

    private final String representation;

    /**
     * Initiates this {@link IntervalType} with the given queryRepresentation
     *
     * @param representation the queryRepresentation to be used for generating model specific queries
     */
    IntervalType(String representation) {
      this.representation = representation;
    }

    /**
     * Generates the queryRepresentation of this {@link IntervalType} that can be used as part of a
     * query
     *
     * @return queryRepresentation
     */
    public String getRepresentation() {
      return representation;
    }

  }

  /**
   * Format of the displayed value
   */
  public enum FormatType {

    /**
     * No special format for display
     */
    NONE(""),
    /**
     * Display as a currency value
     */
    CURRENCY("C"),
    /**
     * Display as a fixed-point value
     */
    FIXED_POINT("F"),
    /**
     * Display as a number
     */
    NUMBER("N"),
    /**
     * Display as a percentage
     */
    PERCENT("0.00%"),
    /**
     * Displays the value as a round-trip value
     */
    ROUND_TRIP("R"),
    /**
     * Displays the value in scientific notation
     */
    SCIENTIFIC("E");

    private final String representation;

    /**
     * Initiates this {@link FormatType} with the given queryRepresentation
     *
     * @param representation the queryRepresentation to be used for generating model specific queries
     */
    FormatType(String representation) {
      this.representation = representation;
    }

    /**
     * Generates the queryRepresentation of this {@link FormatType} that can be used as part of a
     * query
     *
     * @return queryRepresentation
     */
    public String getRepresentation() {
      return representation;
    }
  }

  /**
   * Display option of ordered values
   */
  public enum OrderedDisplay {

    /**
     * Range of values to be displayed
     */
    RANGE("Range"),
    /**
     * Only currently present values to be displayed
     */
    PRESENT("Present"),
    /**
     * All values to be displayed
     */
    ALL("All");

    private final String representation;

    /**
     * Initiates this {@link OrderedDisplay} with the given queryRepresentation
     *
     * @param representation the queryRepresentation to be used for generating model specific queries
     */
    OrderedDisplay(String representation) {
      this.representation = representation;
    }

    /**
     * Generates the queryRepresentation of this {@link OrderedDisplay} that can be used as part of a
     * query
     *
     * @return queryRepresentation
     */
    public String getRepresentation() {
      return representation;
    }

  }

  /**
   * Create all relevant settings with default values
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
    setContinuousFormatType(FormatType.NONE);

    setOrdinalOrderedDisplay(OrderedDisplay.RANGE);
    setOrdinalMissingValueHandling(MissingValueHandling.FLOAT);
    setOrdinalFormatType(FormatType.NONE);
  }

  public double getPValue() {
    return pValue;
  }

  /**
   * Set the pValue threshold
   */
  public void setPValue(double pValue) {
    if (pValue < 0 || pValue > 1) {
      throw new IllegalArgumentException("pValue must be within [0, 1]");
    }
    this.pValue = pValue;
  }

  public int getMaxBranches() {
    return maxBranches;
  }

  /**
   * Set the maximum number of branches per split
   *
   * @param maxBranches maximum number of branches per split
   */
  public void setMaxBranches(int maxBranches) {
    if (maxBranches < 0) {
      throw new IllegalArgumentException("maxBranches must not be < 0!");
    }
    this.maxBranches = maxBranches;
  }

  public int getMinCardinalityForContinuous() {
    return minCardinalityForContinuous;
  }

  /**
   * Set the minimum cardinality for continuous variables
   */
  public void setMinCardinalityForContinuous(int minCardinalityForContinuous) {
    if (minCardinalityForContinuous < 0) {
      throw new IllegalArgumentException("minCardinalityForContinuous must not be < 0!");
    }
    this.minCardinalityForContinuous = minCardinalityForContinuous;
  }

  public boolean isBreakApart() {
    return breakApart;
  }

  /**
   * Set the break apart option
   */
  public void setBreakApart(boolean breakApart) {
    this.breakApart = breakApart;
  }

  public int getNominalMaxBins() {
    return nominalMaxBins;
  }

  /**
   * Set the maximum number of bins for nominal attributes
   */
  public void setNominalMaxBins(int nominalMaxBins) {
    if (nominalMaxBins < 1) {
      throw new IllegalArgumentException("nominalMaxBins must not be < 1!");
    }
    this.nominalMaxBins = nominalMaxBins;
  }

  public MissingValueHandling getNominalMissingValueHandling() {
    return nominalMissingValueHandling;
  }

  /**
   * Set how missing values should be handled for nominal attributes
   */
  public void setNominalMissingValueHandling(
      MissingValueHandling nominalMissingValueHandling) {
    this.nominalMissingValueHandling = ValidationUtilV2.requireNonNull(nominalMissingValueHandling,
        "nominalMissingValueHandling");
  }

  public int getContinuousMaxIntervals() {
    return continuousMaxIntervals;
  }

  /**
   * Set the maximum number of intervals for continuous attributes
   */
  public void setContinuousMaxIntervals(int continuousMaxIntervals) {
    if (continuousMaxIntervals < 1) {
      throw new IllegalArgumentException("continuousMaxIntervals must not be < 1!");
    }
    this.continuousMaxIntervals = continuousMaxIntervals;
  }

  public MissingValueHandling getContinuousMissingValueHandling() {
    return continuousMissingValueHandling;
  }

  /**
   * Set how missing values should be handled for continuous attributes
   */
  public void setContinuousMissingValueHandling(
      MissingValueHandling continuousMissingValueHandling) {
    this.continuousMissingValueHandling = ValidationUtilV2.requireNonNull(continuousMissingValueHandling,
        "continuousMissingValueHandling");
  }

  public IntervalType getContinuousIntervalType() {
    return continuousIntervalType;
  }

  /**
   * Set the type of interval for continuous attributes
   */
  public void setContinuousIntervalType(IntervalType continuousIntervalType) {
    this.continuousIntervalType = ValidationUtilV2.requireNonNull(continuousIntervalType, "continuousIntervalType");
  }

  public FormatType getContinuousFormatType() {
    return continuousFormatType;
  }

  /**
   * Set the format of displayed values for continuous attributes
   */
  public void setContinuousFormatType(FormatType continuousFormatType) {
    this.continuousFormatType = ValidationUtilV2.requireNonNull(continuousFormatType, "continuousFormatType");
  }

  public OrderedDisplay getOrdinalOrderedDisplay() {
    return ordinalOrderedDisplay;
  }

  /**
   * Set how values for ordinal attributes should be displayed
   */
  public void setOrdinalOrderedDisplay(OrderedDisplay ordinalOrderedDisplay) {
    this.ordinalOrderedDisplay = ValidationUtilV2.requireNonNull(ordinalOrderedDisplay, "ordinalOrderedDisplay");
  }

  public MissingValueHandling getOrdinalMissingValueHandling() {
    return ordinalMissingValueHandling;
  }

  /**
   * Set how missing values should be handled for ordinal attributes
   */
  public void setOrdinalMissingValueHandling(
      MissingValueHandling ordinalMissingValueHandling) {
    this.ordinalMissingValueHandling = ValidationUtilV2.requireNonNull(ordinalMissingValueHandling,
        "ordinalMissingValueHandling");
  }

  public FormatType getOrdinalFormatType() {
    return ordinalFormatType;
  }

  /**
   * Set the format of displayed values for ordinal attributes
   */
  public void setOrdinalFormatType(FormatType ordinalFormatType) {
    this.ordinalFormatType = ValidationUtilV2.requireNonNull(ordinalFormatType, "ordinalFormatType");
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
        ", continuousFormatType=" + continuousFormatType +
        ", ordinalOrderedDisplay=" + ordinalOrderedDisplay +
        ", ordinalMissingValueHandling=" + ordinalMissingValueHandling +
        ", ordinalFormatType=" + ordinalFormatType +
        '}';
  }

  public static synchronized KSTreeModelSettings getInstance() {
    if (instance == null) {
      instance = new KSTreeModelSettings();
    }
    return instance;
  }
}
