package com.lanveto.ks_engine.models;

import com.solrevex.tools.ValidationUtilV2;

/**
 * Decision Tree model. Contains column- and the settings parameters for adding a tree model to a CATALOG.
 *
 * The suggested way of instantiation is via the static builders.
 */
public final class KSTreeModel extends KSModel {

    public static final String MODEL_TYPE_TREE = "Tree";

    public KSTreeModel(KSTreeModelColumnQuerySectionBuilder modelColumnBuilder, KSTreeModelSettingsQuerySectionBuilder modelSettingsBuilder) {
        super(MODEL_TYPE_TREE,
                ValidationUtilV2.requireNonNull(modelColumnBuilder, "modelColumnBuilder"),
                ValidationUtilV2.requireNonNull(modelSettingsBuilder, "modelSettingsBuilder"));
    }


    /**
     * Create a new default builder for the model columns. The settings for each column will be initialized using the
     * default settings {@link KSTreeModelSettings#getInstance()}.
     * The caller can change the settings of a column by calling {@link KSTreeModelColumnQuerySectionBuilder#addColumn(com.lanveto.ks_engine.dto.ColumnCardinality, boolean, KSTreeModelSettings)}
     * for that column.
     *
     * If the caller wants to use different default settings, the {@link #newColumnSectionBuilder(KSTreeModelSettings)} method should
     * be used instead.
     */
    public static KSTreeModelColumnQuerySectionBuilder newColumnSectionBuilder() {
        return newColumnSectionBuilder(KSTreeModelSettings.getInstance());

    }

    /**
     * Create a new default builder for the columns. The settings for each column will be initialized using the
     * supplied default settings. The caller can change the settings of a column by calling {@link KSTreeModelColumnQuerySectionBuilder#addColumn(com.lanveto.ks_engine.dto.ColumnCardinality, boolean, KSTreeModelSettings)}
     * for that column.
     *
     * @param settings the default settings to use when creating the columns section
     */
    public static KSTreeModelColumnQuerySectionBuilder newColumnSectionBuilder(KSTreeModelSettings settings) {
        return new KSTreeModelColumnQuerySectionBuilder(settings);
    }

    /**
     * Create a new default builder for the settings.
     */
    public static KSTreeModelSettingsQuerySectionBuilder newSettingsBuilder() {
        return new KSTreeModelSettingsQuerySectionBuilder();
    }

    /**
     * Create a new builder used when populating the {@code NODE RENDER SETTING} section of the query used when creating the view.
     */
    public static KSTreeNodeRenderQuerySectionBuilder newNodeRenderBuilder() {
        return new KSTreeNodeRenderQuerySectionBuilder();
    }
}
