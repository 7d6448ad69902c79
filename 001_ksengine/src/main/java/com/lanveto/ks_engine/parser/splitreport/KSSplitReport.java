package com.lanveto.ks_engine.parser.splitreport;

import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.solrevex.tools.ValidationUtilV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Split report of the KS engine, ranking the columns available for a split by the chosen measure.
 *
 */
public class KSSplitReport {

    /**
     * This map contains all measures known by the KS-Engine and maps them to valid keys in the split report
     */
    private static final Map<KSTreeMeasure, String> RANK_VALUE_FIELD_MAPPING = //
            Map.of(
                    KSTreeMeasure.ENTROPY_VARIANCE, "ratio entropy",
                    KSTreeMeasure.GINI_VARIANCE, "ratio index",
                    KSTreeMeasure.UNADJUSTED_P_VALUE, "confidence",
                    KSTreeMeasure.UNADJUSTED_LOG_P_VALUE, "log p-value",
                    KSTreeMeasure.BONFERRONI_ADJUSTED_P_VALUE, "adj confidence",
                    KSTreeMeasure.BONFERRONI_ADJUSTED_LOG_P_VALUE, "log adj p-value");

    private static final String SPLIT_REPORT_IS_NOT_YET_SEALED = "Split report is not yet sealed";

    private final KSTreeMeasure measure;
    private final List<KSSplit> rankedColumns = new ArrayList<>();
    private final List<String> fields = new ArrayList<>();
    private final Map<String, Map<String, Double>> reportMap = new LinkedHashMap<>();

    private boolean sealed = false;

    public KSSplitReport(final KSTreeMeasure measure) {
        this.measure = ValidationUtilV2.requireNonNull(measure, "measure");
    }

    /**
     * Adds a column and its info report
     */
    public void addColumn(final String colName, final String columnID, final KSAttribute.Grouping groupType,
                          final LinkedHashMap<String, Double> fieldMap) {
        ValidationUtilV2.requireNonEmptyString(colName, "colName");
        ValidationUtilV2.requireNonNull(groupType, "groupType");
        ValidationUtilV2.requireNonNull(fieldMap, "fieldMap");
        if (this.sealed) {
            throw new IllegalStateException("Split report already sealed");
        }
        this.rankedColumns.add(new KSSplit(colName, columnID, groupType, () -> getRankInfoValue(colName)));
        this.reportMap.putIfAbsent(colName, new LinkedHashMap<>(fieldMap));
    }

    public void calculateAndSeal() {
        this.sealed = true;
        if (this.rankedColumns.isEmpty()) {
            return;
        }

        //Fields
        final Map<String, Double> firstColumnMap = this.reportMap.get(this.rankedColumns.get(0).getColumnName());

        for (final Map.Entry<String, Double> fieldEntry : firstColumnMap.entrySet()) {
            this.fields.add(fieldEntry.getKey());
        }

        // Sorting
        final List<KSSplit> columnsToRank = new ArrayList<>(this.rankedColumns);
        columnsToRank
                .sort((first, second) -> -1 * Double.compare(getRankInfoValue(first.getColumnName()),
                        getRankInfoValue(second.getColumnName())));

        this.rankedColumns.clear();

        this.rankedColumns.addAll(columnsToRank);
    }

    public double getCalculatedRankForColumn(final String colName) {
        ValidationUtilV2.requireNonEmptyString(colName, "colName");
        if (!this.sealed) {
            throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
        }
        if (isColumnUnknown(colName)) {
            return Double.NaN;
        }
        int rank = 0;
        for (int i = 0; i < this.rankedColumns.size(); i++) {
            if (colName.equals(this.rankedColumns.get(i).getColumnName())) {
                rank = i + 1;
                break;
            }
        }
        return rank;
    }

    public double getRankInfoValue(final String colName) {
        ValidationUtilV2.requireNonEmptyString(colName, "colName");
        if (!this.sealed) {
            throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
        }
        if (isColumnUnknown(colName)) {
            return Double.NaN;
        }
        final Double originalValue = this.reportMap.get(colName).get(RANK_VALUE_FIELD_MAPPING.get(this.measure));

        if (originalValue == null) {
            return Double.NaN;
        }

        switch (this.measure) {
            case ENTROPY_VARIANCE:
            case GINI_VARIANCE:
            case UNADJUSTED_P_VALUE:
            case BONFERRONI_ADJUSTED_P_VALUE:
                /*
                 * These measures are scaled to a percentage.
                 */
                return originalValue * 100.0d;
            case UNADJUSTED_LOG_P_VALUE:
            case BONFERRONI_ADJUSTED_LOG_P_VALUE:
                /*
                 *  These measures are returned as a negative number
                 */
                return Math.abs(originalValue);
            default:
                return Double.NaN;
        }
    }

    public String getRankInfoName() {
        if (!this.sealed) {
            throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
        }
        switch (this.measure) {
            case ENTROPY_VARIANCE:
            case GINI_VARIANCE:
            case UNADJUSTED_P_VALUE:
            case BONFERRONI_ADJUSTED_P_VALUE:
                // These are already contained in the fields (see #RANK_VALUE_FIELD_MAPPING) -> return null
                return null;
            case UNADJUSTED_LOG_P_VALUE:
                return "-log(p)";
            case BONFERRONI_ADJUSTED_LOG_P_VALUE:
                return "-log(adj p)";
            default:
                return "!! Unknown Rank !!";
        }
    }

    public List<String> getReportFields() {
        if (!this.sealed) {
            throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
        }
        return this.fields;
    }

    public List<KSSplit> getAvailableSplits() {
        if (!this.sealed) {
            throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
        }
        return this.rankedColumns;
    }

    public double getValueForReportField(final String colName, final String field) {
        ValidationUtilV2.requireNonEmptyString(colName, "colName");
        ValidationUtilV2.requireNonEmptyString(field, "field");
        if (!this.sealed) {
            throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
        }
        if (isColumnUnknown(colName)) {
            return Double.NaN;
        }
        final Double val = this.reportMap.get(colName).get(field);
        return val != null ? val : Double.NaN;
    }

    public boolean isColumnUnknown(final String colName) {
        return this.reportMap.get(colName) == null;
    }

    public boolean hasSplits() {
        return !this.rankedColumns.isEmpty();
    }

    @Override
    public String toString() {
        return "KSSplitReport{" +
                "measure=" + measure +
                ", rankedColumns=" + rankedColumns +
                ", fields=" + fields +
                ", sealed=" + sealed +
                '}';
    }
}
