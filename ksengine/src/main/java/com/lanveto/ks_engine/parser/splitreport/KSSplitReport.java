/*
 * Gathers per-column field maps for one tree measure and, once calculateAndSeal runs, ranks the
 * columns by a value derived from that measure. Use is two-phase: addColumn works only before
 * sealing, while rank, field and split accessors throw IllegalStateException until sealing. The
 * field list comes from the keys of the first added column. The rank value is read from the field
 * named for the measure, with a fallback name for the variance measures, and then rescaled.
 */
package com.lanveto.ks_engine.parser.splitreport;

import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.solrevex.tools.ValidationUtilV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KSSplitReport {

	/**
	 * Field to read for each measure; a measure missing from this map finds no field, and its rank
	 * value becomes NaN.
	 */
	private static final Map<KSTreeMeasure, String> RANK_VALUE_FIELD_MAPPING = Map.of(KSTreeMeasure.ENTROPY_VARIANCE, "ratio entropy", KSTreeMeasure.GINI_VARIANCE, "ratio index",
		KSTreeMeasure.UNADJUSTED_P_VALUE, "confidence", KSTreeMeasure.UNADJUSTED_LOG_P_VALUE, "log p-value",
		KSTreeMeasure.BONFERRONI_ADJUSTED_P_VALUE, "adj confidence", KSTreeMeasure.BONFERRONI_ADJUSTED_LOG_P_VALUE,
		"log adj p-value");

	/**
	 * Only the two variance measures have a fallback field name.
	 */
	private static final Map<KSTreeMeasure, String> RANK_VALUE_FIELD_MAPPING_ALTERNATIVES = Map.of(KSTreeMeasure.ENTROPY_VARIANCE, "ratio variance", KSTreeMeasure.GINI_VARIANCE,
		"ratio variance");

	private static final String SPLIT_REPORT_IS_NOT_YET_SEALED = "Split report is not yet sealed";

	private final KSTreeMeasure measure;
	private final List<KSSplit> rankedColumns = new ArrayList<>();
	private final List<String> fields = new ArrayList<>();
	private final Map<String, Map<String, Double>> reportMap = new LinkedHashMap<>();
	private boolean sealed = false;

	public KSSplitReport(KSTreeMeasure measure) {
		this.measure = ValidationUtilV2.requireNonNull(measure, "measure");
	}

	public void addColumn(String colName, String columnID, KSAttribute.Grouping groupType, LinkedHashMap<String, Double> fieldMap) {
		ValidationUtilV2.requireNonEmptyString(colName, "colName");
		ValidationUtilV2.requireNonNull(groupType, "groupType");
		ValidationUtilV2.requireNonNull(fieldMap, "fieldMap");
		if(sealed) {
			throw new IllegalStateException("Split report already sealed");
		}
		// The supplier gives NaN before sealing and the live rank value after. A repeated colName
		// still adds another KSSplit.
		rankedColumns.add(new KSSplit(colName, columnID, groupType, () -> sealed ? getRankInfoValue(colName) : Double.NaN));
		// The map is copied, so later changes to the caller's map have no effect. For a repeated
		// name the first map is kept.
		reportMap.putIfAbsent(colName, new LinkedHashMap<>(fieldMap));
	}

	public void calculateAndSeal() {
		
		// Set before sorting because the comparator calls getRankInfoValue, which throws while the
		// report is unsealed. An empty report is sealed as well.
		sealed = true;
		if(rankedColumns.isEmpty()) {
			return;
		}
		
		// Uses only the first column's keys, in insertion order; keys that only later columns have
		// are not listed.
		for(var fieldEntry : reportMap.get(rankedColumns.get(0).getColumnName()).entrySet()) {
			fields.add(fieldEntry.getKey());
		}
		
		// Sorts a copy and then refills the same list, so the list returned by getAvailableSplits
		// keeps its identity.
		var columnsToRank = new ArrayList<>(rankedColumns);
		// Sorts in descending order with NaN last, for example 5, NaN, 12 becomes 12, 5, NaN;
		// List.sort is stable, so equal values keep the order in which they were added.
		columnsToRank.sort((o1, o2) -> {
			double v1 = getRankInfoValue(o1.getColumnName());
			double v2 = getRankInfoValue(o2.getColumnName());
			// a column without its rank value ranks last
			return Double.isNaN(v1) || Double.isNaN(v2) ? Boolean.compare(Double.isNaN(v1), Double.isNaN(v2)) : -1 * Double.compare(v1, v2);
		});
		rankedColumns.clear();
		rankedColumns.addAll(columnsToRank);
	}

	public double getCalculatedRankForColumn(String colName) {
		ValidationUtilV2.requireNonEmptyString(colName, "colName");
		if(!sealed) {
			throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
		}
		if(isColumnUnknown(colName)) {
			return Double.NaN;
		}
		// The rank starts at 1; for a duplicated name the first position wins.
		var rank = 0;
		for(int i = 0; i < rankedColumns.size(); i++) {
			if(colName.equals(rankedColumns.get(i).getColumnName())) {
				rank = i + 1;
				break;
			}
		}
		return rank;
	}

	public double getRankInfoValue(String colName) {
		ValidationUtilV2.requireNonEmptyString(colName, "colName");
		if(!sealed) {
			throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
		}
		if(isColumnUnknown(colName)) {
			return Double.NaN;
		}
		// For example, GINI_VARIANCE with "ratio index" = 0.42 gives 42.0, and a log p-value of
		// -3.5 gives 3.5.
		var originalValue = reportMap.get(colName).get(RANK_VALUE_FIELD_MAPPING.get(measure));
		if(originalValue == null) {
			originalValue = reportMap.get(colName).get(RANK_VALUE_FIELD_MAPPING_ALTERNATIVES.get(measure));
			if(originalValue == null) {
				return Double.NaN;
			}
		}
		switch(measure) {
			case ENTROPY_VARIANCE:
			case GINI_VARIANCE:
			case UNADJUSTED_P_VALUE:
			case BONFERRONI_ADJUSTED_P_VALUE:
				return originalValue * 100d;
			case UNADJUSTED_LOG_P_VALUE:
			case BONFERRONI_ADJUSTED_LOG_P_VALUE:
				return Math.abs(originalValue);
			default:
				return Double.NaN;
		}

	}

	/**
	 * Measures whose rank is shown as a percentage have no separate rank name, so null is
	 * returned.
	 */
	public String getRankInfoName() {
		if(!sealed) {
			throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
		}
		switch(measure) {
			case ENTROPY_VARIANCE:
			case GINI_VARIANCE:
			case UNADJUSTED_P_VALUE:
			case BONFERRONI_ADJUSTED_P_VALUE:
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
		if(!sealed) {
			throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
		}
		// Returns the internal list itself, not a copy.
		return fields;
	}

	public List<KSSplit> getAvailableSplits() {
		if(!sealed) {
			throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
		}
		return rankedColumns;
	}

	public double getValueForReportField(String colName, String field) {

		ValidationUtilV2.requireNonEmptyString(colName, "colName");
		ValidationUtilV2.requireNonEmptyString(field, "field");
		if(!sealed) {
			throw new IllegalStateException(SPLIT_REPORT_IS_NOT_YET_SEALED);
		}
		if(isColumnUnknown(colName)) {
			return Double.NaN;
		}
		var val = reportMap.get(colName).get(field);
		return val != null ? val : Double.NaN;
	}

	public boolean isColumnUnknown(String colName) {
		// Does not check sealing, so it can be called before calculateAndSeal.
		return reportMap.get(colName) == null;
	}

	public boolean hasSplits() {
		// Counts added columns and works before sealing.
		return !rankedColumns.isEmpty();
	}

	@Override
	public String toString() {
		return "KSSplitReport{" + "measure=" + measure + ", rankedColumns=" + rankedColumns + ", fields=" + fields + ", sealed=" + sealed + '}';
	}
}
