package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.models.KSModel;
import com.solrevex.belt.table.Table;

import java.util.List;
import java.util.Map;

/**
 * KS engine workspace client for managing models.
 */
public interface KSEngineModelClient {

    /**
     * Begin a transaction for editing a model.
     *
     * @param ksModel Supplied model to begin a transaction on.
     * @throws KSEngineWorkspaceException if the supplied model is missing or bridge exceptions occur.
     */
    void beginTransaction(final String ksModel) throws KSEngineWorkspaceException;

    /**
     * Begin a transaction for editing a model, using a WINDOW of 4.
     *
     * @param ksModel Supplied model to begin a transaction on.
     * @throws KSEngineWorkspaceException if the supplied model is missing or bridge exceptions occur.
     */
    void beginWindowTransaction(final String ksModel) throws KSEngineWorkspaceException;

    /**
     * Commit a transaction for editing a model.
     *
     * @param ksModel Supplied model to commit a transaction on.
     * @throws KSEngineWorkspaceException if the supplied model is missing or bridge exceptions occur.
     */
    void commitTransaction(final String ksModel) throws KSEngineWorkspaceException;

    /**
     * Rollback a transaction for editing a model.
     *
     * @param ksModel Supplied model to rollback a transaction on.
     * @throws KSEngineWorkspaceException if the supplied model is missing or bridge exceptions occur.
     */
    void rollbackTransaction(final String ksModel) throws KSEngineWorkspaceException;

    /**
     * Creates a model from the supplied data, using a {@link KSModel}.
     *
     * @param ksModelName Name of the model to create
     * @param ksDataName  Name of the source table to train with
     * @param ksModel     The model type, columns and settings to create the model with.
     * @throws KSEngineWorkspaceException If `ksDataName` can not be found, invalid name,
     *                                    or internal errors with bridge communication.
     */
    void createModelFromData(final String ksModelName, final String ksDataName, final KSModel ksModel)
            throws KSEngineWorkspaceException;

    /**
     * Updates a model with new supplied settings. Updates a model only with the settings it creates--not columns.
     *
     * @param ksModelToEdit The model to alter.
     * @param ksModel       The type of `ksModelToEdit`, supplying the new settings.
     * @throws KSEngineWorkspaceException If `ksModelToEdit` can not be found, invalid name,
     *                                    or internal errors with bridge communication.
     */
    void alterModelSettings(final String ksModelToEdit, final KSModel ksModel)
            throws KSEngineWorkspaceException;

    /**
     * Trains a model from another table.
     *
     * @param ksModelName Name of the model to train.
     * @param ksDataName  Name of the data to get training information from.
     * @throws KSEngineWorkspaceException ksDataName or ksModelName can not be found, invalid name.
     */
    void trainModelOnData(final String ksModelName, final String ksDataName)
            throws KSEngineWorkspaceException;

    /**
     * Gets the renderer schema for the supplied model.
     *
     * @param ksModelName Target model.
     * @return A string containing the renderer schema.
     * @throws KSEngineWorkspaceException ksModelName can not be found.
     */
    String getRendererSchema(final String ksModelName)
            throws KSEngineWorkspaceException;

    /**
     * Gets the native settings of the supplied KS Model.
     *
     * @param ksModel KS Model to get settings from.
     * @return A map of parameters to settings.
     * @throws KSEngineWorkspaceException if ksModel can not be found, or internal errors with bridge communication.
     */
    Map<String, String> getModelSettings(final String ksModel)
            throws KSEngineWorkspaceException;

    /**
     * Gets all native column information for the supplied model.
     *
     * @param ksModel Name of the model to retrieve column information from.
     * @return A table with the column information.
     * @throws KSEngineWorkspaceException if a model can not be found, or internal errors with bridge communication.
     */
    Table getModelColumnInformation(final String ksModel)
            throws KSEngineWorkspaceException;

    /**
     * Gets the active columns (inserted into) for a model.
     *
     * @param ksModel Name of the model to query from.
     * @return A list of active columns.
     * @throws KSEngineWorkspaceException ksModel can not be found or internal errors with bridge communication.
     */
    List<String> getActiveModelColumns(final String ksModel)
            throws KSEngineWorkspaceException;
}
