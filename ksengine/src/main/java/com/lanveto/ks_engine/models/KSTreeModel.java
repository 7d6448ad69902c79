package com.lanveto.ks_engine.models;

import com.lanveto.ks_engine.parser.splitedit.KSSplitEdit;
import com.solrevex.tools.ValidationUtilV2;

/**
 * A Tree Model
 */
public final class KSTreeModel extends KSModel {

	/**
	 * <code>"Tree"</code>
	 */
	public static final String MODEL_TYPE_TREE = "Tree";

	/**
	 * Both builders are required; the model type is always MODEL_TYPE_TREE.
	 */
	public KSTreeModel(KSTreeModelColumnQuerySectionBuilder modelColumnBuilder,
					   KSTreeModelSettingsQuerySectionBuilder modelSettingsBuilder) {
		super(MODEL_TYPE_TREE,
				ValidationUtilV2.requireNonNull(modelColumnBuilder, "modelColumnBuilder"),
				ValidationUtilV2.requireNonNull(modelSettingsBuilder, "modelSettingsBuilder"));
	}

	/**
	 * Creates a {@link KSTreeModelColumnQuerySectionBuilder} with the default model settings to
	 * be later transformed into a {@link KSTreeModelColumnQuerySection}
	 *
	 * @return the new builder with the default model settings
	 */
	public static KSTreeModelColumnQuerySectionBuilder newColumnSectionBuilder() {
		// Same as the overload, using the settings returned by KSTreeModelSettings.getInstance().
		return newColumnSectionBuilder(KSTreeModelSettings.getInstance());
	}

	/**
	 * Creates a {@link KSTreeModelColumnQuerySectionBuilder} with the specified model settings
	 * to be later transformed into a {@link KSTreeModelColumnQuerySection}
	 *
	 * @param settings the model setting
	 * @return the new builder with the specified model settings
	 */
	public static KSTreeModelColumnQuerySectionBuilder newColumnSectionBuilder(KSTreeModelSettings settings) {
		// The settings are passed on without a null check here.
		return new KSTreeModelColumnQuerySectionBuilder(settings);
	}

	/**
	 * Creates a {@link KSTreeModelSettingsQuerySectionBuilder} to be used in conjunction
	 * with the {@link #newColumnSectionBuilder} using defaults
	 *
	 * @return the new builder with the default model settings
	 */
	public static KSTreeModelSettingsQuerySectionBuilder newSettingsBuilder() {
		return new KSTreeModelSettingsQuerySectionBuilder();
	}

	/**
	 * Creates a {@link KSTreeNodeRenderQuerySectionBuilder} to be used with
	 * {@link KSEngineTreeModelClient#getTreeRenderNodes(String, KSTreeNodeRenderQuerySectionBuilder) getTreeRenderNodes(...)}.
	 *
	 * @return the new builder
	 */
	public static KSTreeNodeRenderQuerySectionBuilder newNodeRenderBuilder() {
		return new KSTreeNodeRenderQuerySectionBuilder();
	}

	/**
	 * Creates a {@link KSSplitEditQuerySectionBuilder} to be used with
	 * {@link KSEngineTreeModelClient#editSplit editSplit(...)}
	 *
	 * @param splitEdit the split edit that will convert into a {@link KSSplitEditQuerySection}
	 * @return the new builder
	 */
	public static KSSplitEditQuerySectionBuilder newSplitEditSectionBuilder(KSSplitEdit splitEdit) {
		// A null split edit fails at once in the builder's constructor, not later in build.
		return new KSSplitEditQuerySectionBuilder(splitEdit);
	}

	/**
	 * Creates a {@link KSTreeModelToWhereQuerySectionBuilder}
	 *
	 * @return the new builder
	 */
	public static KSTreeModelToWhereQuerySectionBuilder newNodeToWhereBuilder() {
		return new KSTreeModelToWhereQuerySectionBuilder();
	}

	/**
	 * Creates a {@link KSCasesQuerySectionBuilder}
	 *
	 * @return the new builder
	 */
	public static KSCasesQuerySectionBuilder newCasesSectionBuilder() {
		// The returned builder throws IllegalStateException from build unless withContinuousSplit
		// was called with a non-null edit first. Its build produces a
		// KSTreeModelColumnQuerySection.
		return new KSCasesQuerySectionBuilder();
	}
}
