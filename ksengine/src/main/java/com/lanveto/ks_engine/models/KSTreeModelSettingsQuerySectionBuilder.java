package com.lanveto.ks_engine.models;

import com.solrevex.tools.LogService;
import com.solrevex.tools.NumberTools;
import com.solrevex.tools.ValidationUtilV2;

import java.util.logging.Level;

/**
 * Builder for the query section containing all appropriate settings required for creating or
 * altering KS Engine Models.
 */
public final class KSTreeModelSettingsQuerySectionBuilder implements KSModelQuerySectionBuilder {

  /**
   * the query format for settings required during model creation
   */
  private static final String REPRESENTATION_CREATE =
      "MultiTree=%s,Algorithm='%s',Measure='%s',ClusterMethod='%s',BisectionSamples='%d',DiscreteFilterThreshold='%s',ContinuousFilterThreshold='%s',UserBonferroniAdjustment='%s',"
          +
          "GrowAutomaticStopSize='%s',MinWeight='%s',GrowAutomaticMaxDepth='%d',AllowConsecutiveSplits='%s',KeepRootSplits='%d',AsPercent='%s',BonferroniMethod='%s',BreakApartThresholdFactor='%s'";

  /**
   * the query format for settings required during model alteration
   */
  private static final String REPRESENTATION_ALTER =
      "define parameter Algorithm = '%s', define parameter GrowAutomaticStopSize = %s, define parameter MinWeight = %s, define parameter AsPercent = %s, define parameter "
          +
          "AllowConsecutiveSplits = %s, define parameter GrowAutomaticMaxDepth = %s, define parameter KeepSplitTable = %d, define parameter KeepRootSplits = %d"
          +
          ", define parameter KeepSubSplits = %d, define parameter PreserveSplits = %s, define parameter ValidationHoldback = %s, define parameter MultiTree = %s, "
          + "define parameter PruneRequest = %s";

  /**
   * Whether a collection of more than one model is created; always false
   */
  private final boolean multiTree;
  /**
   * The algorithm to use; always KnowledgeSEEKER
   */
  private final String algorithm;
  /**
   * Measure that is used to decide what is a good split.
   */
  private KSTreeMeasure measure;
  /**
   * Clustering method to group categories/bins.
   */
  private KSTreeClusterMethod clusterMethod;
  /**
   * Number of bisection samples
   */
  private int bisectionSamples;
  /**
   * The discrete filter threshold for filtering discrete variables
   */
  private double discreteFilterThreshold;
  /**
   * The continuous filter threshold for filtering continuous variables
   */
  private double continuousFilterThreshold;
  /**
   * The Bonferroni adjustment to the p value
   */
  private double bonferroniAdjustment;
  /**
   * The size of the smallest allowable Terminal Node
   */
  private double growAutomaticStopSize;

  /**
   * The smallest Terminal Node weight allowable
   */
  private double minWeight;
  /**
   * The maximum depth allowed for the tree
   */
  private int growAutomaticMaxDepth;
  /**
   * The option to allow/disallow splitting the same variable twice in a row
   */
  private boolean allowConsecutiveSplits;
  /**
   * Whether measures are shown as percent
   */
  private boolean asPercent;
  /**
   * The bonferroni method to apply
   */
  private KSTreeBonferroniMethod bonferroniMethod;
  /**
   * Memory threshold factor.
   * <p>
   * Default value = 0.98 (98%)
   */
  private double breakApartThresholdFactor;
  /**
   * Whether to preserve the splits table used to determine the tree structure.
   * <p>
   * Default value = 0 (or FALSE)
   */
  private boolean keepSplitTable;
  /**
   * Whether to preserve the root splits table used to determine the tree structure.
   */
  private boolean keepRootSplits;
  /**
   * Whether to preserve the sub splits; also used as the PreserveSplits parameter
   */
  private boolean keepSubSplits;
  /**
   * Whether to use validation holdback
   */
  private boolean validationHoldback;
  /**
   * Whether to prune the tree or not
   */
  private boolean prune;
  /**
   * The settings query type to use
   */
  private KSSettingsType settingsType = KSSettingsType.CREATE;

  /**
   * The type determines which queryRepresentation gets generated
   */
  public enum KSSettingsType {
    /**
     * Used to create new models
     */
    CREATE,

    /**
     * Used to alter existing models
     */
    ALTER
  }

  /**
   * Creates a builder with some proper default values
   */
  KSTreeModelSettingsQuerySectionBuilder() {
    // multiTree and algorithm are final and have no setters, so every section sends
    // MultiTree=false and Algorithm='KnowledgeSEEKER'.
    multiTree = false;
    algorithm = "KnowledgeSEEKER";
    measure = KSTreeMeasure.ENTROPY_VARIANCE;
    clusterMethod = KSTreeClusterMethod.CLUSTER;
    bisectionSamples = 10;
    discreteFilterThreshold = 0.01;
    continuousFilterThreshold = 0.01;
    bonferroniAdjustment = 1.0;
    growAutomaticStopSize = 3.0;
    minWeight = 1.0;
    growAutomaticMaxDepth = 1;
    allowConsecutiveSplits = true;
    asPercent = true;
    bonferroniMethod = KSTreeBonferroniMethod.KASS;
    breakApartThresholdFactor = 0.98;
    keepSplitTable = false;
    keepRootSplits = false;
    keepSubSplits = false;
    validationHoldback = false;
    prune = false;
  }

  /**
   * Sets the settings type for query generation
   */
  public KSTreeModelSettingsQuerySectionBuilder setSettingsType(KSSettingsType settingsType) {
    // Rejecting null keeps the switch in build() from failing on a null enum; when this is never
    // called, CREATE is used.
    this.settingsType = ValidationUtilV2.requireNonNull(settingsType, "settingsType");
    return this;
  }

  /**
   * Sets the measure that is used to decide what is a good split.
   *
   * @return this builder
   */
  public KSTreeModelSettingsQuerySectionBuilder setMeasure(KSTreeMeasure measure) {
    // Must stay non-null because build() calls measure.getName() for CREATE.
    this.measure = ValidationUtilV2.requireNonNull(measure, "measure");
    return this;
  }

  /**
   * Sets the method for clustering
   *
   * @param clusterMethod the clustering method to group categories/bins
   */
  public KSTreeModelSettingsQuerySectionBuilder setClusterMethod(
      KSTreeClusterMethod clusterMethod) {
    this.clusterMethod = ValidationUtilV2.requireNonNull(clusterMethod, "clusterMethod");
    return this;
  }

  /**
   * Sets the number of bisection samples
   */
  public KSTreeModelSettingsQuerySectionBuilder setBisectionSamples(int bisectionSamples) {
    // Taken as given, with no range check; it is written into a quoted '%d' field on CREATE only.
    this.bisectionSamples = bisectionSamples;
    return this;
  }

  /**
   * Sets The discrete filter threshold for filtering discrete variables
   */
  public KSTreeModelSettingsQuerySectionBuilder setDiscreteFilterThreshold(
      double discreteFilterThreshold) {
    this.discreteFilterThreshold = discreteFilterThreshold;
    return this;
  }

  /**
   * Sets The continuous filter threshold for filtering continuous variables
   */
  public KSTreeModelSettingsQuerySectionBuilder setContinuousFilterThreshold(
      double continuousFilterThreshold) {
    this.continuousFilterThreshold = continuousFilterThreshold;
    return this;
  }

  /**
   * Sets The Bonferroni adjustment to the p value.
   */
  public KSTreeModelSettingsQuerySectionBuilder setBonferroniAdjustment(
      double bonferroniAdjustment) {
    this.bonferroniAdjustment = bonferroniAdjustment;
    return this;
  }

  /**
   * Sets The size of the smallest allowable Terminal Node.
   * <p>
   * Valid range = [0, inf)
   *
   * @throws IllegalArgumentException if size is below zero
   */
  public KSTreeModelSettingsQuerySectionBuilder setGrowAutomaticStopSize(
      double growAutomaticStopSize) {
    // Only negative values are rejected; NaN passes, since NaN < 0 is false.
    if (growAutomaticStopSize < 0) {
      throw new IllegalArgumentException("growAutomaticStopSize must not be < 0!");
    }
    this.growAutomaticStopSize = growAutomaticStopSize;
    return this;
  }

  /**
   * Sets The smallest Terminal Node weight allowable.
   * <p>
   * Valid range = [0, inf)
   *
   * @throws IllegalArgumentException if weight is below zero
   */
  public KSTreeModelSettingsQuerySectionBuilder setMinWeight(double minWeight) {
    // Same check as the stop size: zero is allowed and NaN is not rejected.
    if (minWeight < 0) {
      throw new IllegalArgumentException("minWeight must not be < 0!");
    }
    this.minWeight = minWeight;
    return this;
  }

  /**
   * Sets the maximum depth allowed for the tree.
   */
  public KSTreeModelSettingsQuerySectionBuilder setGrowAutomaticMaxDepth(int growAutomaticMaxDepth) {
    // Not range-checked; it is sent on both CREATE and ALTER.
    this.growAutomaticMaxDepth = growAutomaticMaxDepth;
    return this;
  }

  /**
   * Sets whether to allow splitting on the same variable twice in a row
   */
  public KSTreeModelSettingsQuerySectionBuilder setAllowConsecutiveSplits(
      boolean allowConsecutiveSplits) {
    this.allowConsecutiveSplits = allowConsecutiveSplits;
    return this;
  }

  /**
   * Sets whether measure is shown as percent
   */
  public KSTreeModelSettingsQuerySectionBuilder setAsPercent(boolean asPercent) {
    this.asPercent = asPercent;
    return this;
  }

  /**
   * Sets whether to preserve the root splits table
   */
  public KSTreeModelSettingsQuerySectionBuilder setKeepRootSplits(boolean keepRootSplits) {
    // Sent as 1 or 0 in both query forms, because its placeholders are %d.
    this.keepRootSplits = keepRootSplits;
    return this;
  }

  /**
   * Sets whether to keep the sub splits
   */
  public KSTreeModelSettingsQuerySectionBuilder setKeepSubSplits(boolean keepSubSplits) {
    // Feeds two ALTER parameters: KeepSubSplits as 1/0 and PreserveSplits as true/false. CREATE
    // does not send it.
    this.keepSubSplits = keepSubSplits;
    return this;
  }

  /**
   * Return if sub splits should be kept
   *
   * @return whether sub splits should be kept
   */
  public boolean isKeepSubSplits() {
    return this.keepSubSplits;
  }

  /**
   * Sets the Bonferroni method to use {@link KSTreeBonferroniMethod}
   */
  public KSTreeModelSettingsQuerySectionBuilder setBonferroniMethod(
      KSTreeBonferroniMethod bonferroniMethod) {
    this.bonferroniMethod = ValidationUtilV2.requireNonNull(bonferroniMethod, "bonferroniMethod");
    return this;
  }

  /**
   * Sets the memory threshold factor
   */
  public KSTreeModelSettingsQuerySectionBuilder setBreakApartThresholdFactor(
      double breakApartThresholdFactor) {
    // Sent on CREATE only; ALTER has no matching parameter.
    this.breakApartThresholdFactor = breakApartThresholdFactor;
    return this;
  }

  @Override
  public KSTreeModelSettingsQuerySection build() {
    // settingsType is never null here, because it starts as CREATE and its setter rejects null.
    switch (settingsType) {
      case CREATE:
        // The arguments must follow the 16 placeholders in order. Booleans bound to %s print as
        // true/false; keepRootSplits is turned into 1/0 because %d accepts only integral values
        // and throws IllegalFormatConversionException for a boolean. With defaults this gives, for
        // example, MultiTree=false, BisectionSamples='10', GrowAutomaticMaxDepth='1',
        // KeepRootSplits='0'.
        return new KSTreeModelSettingsQuerySection(
            String.format(REPRESENTATION_CREATE, multiTree, algorithm, measure.getName(),
                clusterMethod.getName(), bisectionSamples,
                NumberTools.formatNumber(discreteFilterThreshold, 2),
                NumberTools.formatNumber(continuousFilterThreshold, 2),
                NumberTools.formatNumber(bonferroniAdjustment, 2),
                NumberTools.formatNumber(growAutomaticStopSize, 2),
                NumberTools.formatNumber(minWeight, 2), growAutomaticMaxDepth,
                allowConsecutiveSplits, keepRootSplits ? 1 : 0, asPercent, bonferroniMethod.getName(),
                NumberTools.formatNumber(breakApartThresholdFactor, 2)));
      // 13 placeholders, and only Algorithm is quoted. keepSplitTable, keepRootSplits,
      // keepSubSplits and validationHoldback go out as 1/0, while the other booleans go out as
      // true/false. Measure, cluster method, bisection samples, filter thresholds, Bonferroni
      // settings and breakApartThresholdFactor are not part of this form.
      case ALTER:
        return new KSTreeModelSettingsQuerySection(
            String.format(REPRESENTATION_ALTER, algorithm,
                NumberTools.formatNumber(growAutomaticStopSize, 2),
                NumberTools.formatNumber(minWeight, 2), asPercent,
                allowConsecutiveSplits, growAutomaticMaxDepth, keepSplitTable ? 1 : 0,
                keepRootSplits ? 1 : 0, keepSubSplits ? 1 : 0, keepSubSplits, validationHoldback ? 1 : 0, multiTree, prune));
      // Reached only if KSSettingsType gains a constant not handled above; the result is an empty
      // section, not an exception.
      default:
        LogService.getRoot().log(Level.SEVERE, () -> String.format("Unexpected KSSettingsType: %s", settingsType));
        return new KSTreeModelSettingsQuerySection("");
    }
  }
}
