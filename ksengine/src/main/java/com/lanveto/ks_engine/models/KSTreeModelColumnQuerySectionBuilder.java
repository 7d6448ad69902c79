/*
 * Builds the column section of a tree model creation query. addColumn strips and validates each
 * column name, then classifies the column as the predicted target, as continuous or ordinal
 * (numeric and time types, chosen by cardinality), or as nominal. It also records that column's
 * cardinality and settings under the same key. build then walks the columns in the order they were
 * added and writes "[name] " for each, followed by the generic clause and the clause for its type,
 * with the entries separated by commas.
 */
package com.lanveto.ks_engine.models;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.models.KSTreeModelSettings.OrderedDisplay;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.column.Column;
import com.solrevex.tools.LogService;
import com.solrevex.tools.NumberTools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * A builder to construct a {@link KSTreeModelColumnQuerySection} representation
 */
public final class KSTreeModelColumnQuerySectionBuilder implements KSModelQuerySectionBuilder {

	private final static String GENERIC_SETTINGS = "SIGNIFICANCE %s MAX BRANCHES %d BREAK %s";
	private final static String NOMINAL_SETTINGS = "DISCRETIZED (THRESHOLDS, %d) SET null AS %s DISPLAY %s";
	private final static String CONTINUOUS_SETTINGS = "DISCRETIZED (%s, %d) SET null AS %s FORMAT '%s' DISPLAY %s %s";
	private final static String ORDINAL_SETTINGS = "DISPLAY %s SET null AS %s FORMAT '%s' %s";
	private final static String DEPENDENT_VARIABLE_SETTINGS = "%s";

	/**
	 * Insertion order decides the order of the emitted section. The two maps below use the same
	 * stripped name as their key and are read back by build, so all three must be filled together.
	 * Adding a name a second time replaces its values but keeps its first position.
	 */
	private final Map<String, KSModelColumnType> columns = new LinkedHashMap<>();
	private final Map<String, ColumnCardinality> cardinality = new HashMap<>();
	private final Map<String, KSTreeModelSettings> settingsPerColumn = new HashMap<>();
	private final KSTreeModelSettings defaultSettings;

	/**
	 * These settings apply to every column added with null columnSettings.
	 */
	KSTreeModelColumnQuerySectionBuilder(KSTreeModelSettings defaultSettings) {
		this.defaultSettings = defaultSettings;
	}

	/**
	 * Adds a new column to the {@link KSTreeModelColumnQuerySection}
	 *
	 * @param column   the column's name and cardinality, which are factored into the choices of settings for
	 *                 the column.
	 * @param isTarget is the target column
	 * @param columnSettings optional overriding settings for tree creation. May be {@code null}
	 * @return this instance for chaining
	 * @throws KSEngineWorkspaceInvalidNameException column name is invalid.
	 */
	public KSTreeModelColumnQuerySectionBuilder addColumn(ColumnCardinality column, boolean isTarget,
														  KSTreeModelSettings columnSettings)
			throws KSEngineWorkspaceInvalidNameException {
		// Runs before any map is touched, so an invalid name leaves the builder unchanged. Because
		// brackets are stripped first, "[a]" and "a" map to the same entry.
		String colName = KSEngineTools.stripSquareBracketsAndValidateColumnName(column.getColumnName());

		KSTreeModelSettings settingsForColumn = columnSettings != null ? columnSettings : defaultSettings;

		if (isTarget) {
			columns.put(colName, KSModelColumnType.DEPENDENT_VARIABLE);
		} else {
			// The comparison is strict. For example, with a minimum of 10, a REAL column of
			// cardinality 5 becomes ORDINAL and one of cardinality 10 becomes CONTINUOUS.
			if (column.getColumnType() == Column.TypeId.REAL ||
					column.getColumnType() == Column.TypeId.INTEGER_53_BIT ||
					column.getColumnType() == Column.TypeId.DATE_TIME ||
					column.getColumnType() == Column.TypeId.TIME) {
				columns.put(colName, (column.getCardinality() < settingsForColumn.getMinCardinalityForContinuous())
						? KSModelColumnType.ORDINAL
						: KSModelColumnType.CONTINUOUS);
			} else {
				// Every other type id falls through to nominal.
				columns.put(colName, KSModelColumnType.NOMINAL);
			}
		}
		// Stored for target columns too, although build only reads cardinality for nominal and
		// continuous columns.
		cardinality.put(colName, column);
		settingsPerColumn.put(colName, settingsForColumn);
		return this;
	}

	@Override
	public KSTreeModelColumnQuerySection build() {
		StringBuilder sb = new StringBuilder();

		// Counts the emitted entries so that a comma goes before every entry except the first.
		int i = 0;
		for (Map.Entry<String, KSModelColumnType> entry : columns.entrySet()) {
			String columnName = entry.getKey();
			KSTreeModelSettings settingsForColumn = settingsPerColumn.get(columnName);
			KSModelColumnType columnType = entry.getValue();

			// separate every previous column settings with a comma
			if (i++ > 0) {
				sb.append(", ");
			}

			// add the column identity
			sb.append("[").append(columnName).append("] ");

			// not for target columns
			if (columnType != KSModelColumnType.DEPENDENT_VARIABLE) {
				// append the generic settings where applicable
				sb.append(String.format(GENERIC_SETTINGS,
						NumberTools.formatNumber(settingsForColumn.getPValue(), 2),
						settingsForColumn.getMaxBranches(),
						settingsForColumn.isBreakApart()));
			}

			// append the specific settings for each column type
			switch (columnType) {
				// The bin count is the smaller of cardinality and the configured maximum. For
				// example, cardinality 3 with a maximum of 20 gives 3 bins.
				case NOMINAL:
					sb.append(" ").append(String.format(NOMINAL_SETTINGS,
							Math.min(cardinality.get(columnName).getCardinality(), settingsForColumn.getNominalMaxBins()),
							settingsForColumn.getNominalMissingValueHandling().getRepresentation(),
							columnType.getInterpretation()));
					break;
				// The interval count is capped the same way, and the display is always RANGE
				// whatever the settings say.
				case CONTINUOUS:
					sb.append(" ").append(String.format(CONTINUOUS_SETTINGS,
							settingsForColumn.getContinuousIntervalType().getRepresentation(),
							Math.min(cardinality.get(columnName).getCardinality(), settingsForColumn.getContinuousMaxIntervals()),
							settingsForColumn.getContinuousMissingValueHandling().getRepresentation(),
							settingsForColumn.getContinuousFormatType().getRepresentation(),
							OrderedDisplay.RANGE.getRepresentation(),
							columnType.getInterpretation()));
					break;
				case ORDINAL:
					sb.append(" ").append(String.format(ORDINAL_SETTINGS,
							settingsForColumn.getOrdinalOrderedDisplay().getRepresentation(),
							settingsForColumn.getOrdinalMissingValueHandling().getRepresentation(),
							settingsForColumn.getOrdinalFormatType().getRepresentation(),
							columnType.getInterpretation()));
					break;
				// No generic clause was appended for the target and no space is added here, so a
				// target column named label yields "[label] PREDICT".
				case DEPENDENT_VARIABLE:
					sb.append(String.format(DEPENDENT_VARIABLE_SETTINGS,
							columnType.getInterpretation()));
					break;
				// Reached only if KSModelColumnType gains a constant without a case here. The
				// column then keeps just its name and generic clause.
				default:
					LogService.getRoot().log(Level.WARNING, () ->
							String.format("Unexpected column type when building column query: %s", columnType));
			}
		}
		return new KSTreeModelColumnQuerySection(sb.toString());
	}
}
