package com.lanveto.ks_engine.models;

/**
 * Base class for the representation of a model that can be built against a CATALOG directly on the engine.
 * This is not the concrete interpretation of the model as in {@link com.lanveto.ks_engine.models.KSTreeModel}:
 * This component will keep the necessary information to create and supply a column and a settings query sections
 * that are usable when building a model.
 */
public abstract class KSModel {

    private final String model;
    private final KSModelQuerySectionBuilder columnSectionBuilder;
    private final KSModelQuerySectionBuilder settingsSectionBuilder;


    KSModel(String model, KSModelQuerySectionBuilder columnSectionBuilder, KSModelQuerySectionBuilder settingsSectionBuilder) {
        this.model = model;
        this.columnSectionBuilder = columnSectionBuilder;
        this.settingsSectionBuilder = settingsSectionBuilder;
    }

    /**
     * The interpretation of the model used for constructing the query, e.g. {@code Tree}.
     */
    public final String getModel() {
        return model;
    }


    /**
     * The column section as found in the {@code CREATE MINING MODEL} query.
     */
    public final KSModelQuerySectionBuilder getColumnSectionBuilder() {
        return columnSectionBuilder;
    }

    /**
     * The settings section as found in the {@code CREATE MINING MODEL} query.
     */
    public final KSModelQuerySectionBuilder getSettingsSectionBuilder() {
        return settingsSectionBuilder;
    }
}
