package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.models.KSModel;
import com.solrevex.belt.table.Table;

import java.util.List;
import java.util.Map;

/**
 * Client for interaction with Machine Learning models. To obtain a client use {@link KSEngineClients#newModelClient(String)}.
 */
public interface KSEngineModelClient
{

	/**
	 * Creates an empty transaction on the model provided.
	 *
	 * @param model The model to begin a transaction on
	 * @throws KSEngineWorkspaceException If the provided workspace name does not fulfill the specification for valid storage object names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 */
	void beginTransaction(final String model) throws KSEngineWorkspaceException;


	/**
	 * Commits the current transaction on the model provided.
	 *
	 * @param model The model to commit the transaction on
	 * @throws KSEngineWorkspaceException If the provided workspace name does not fulfill the specification for valid storage object names.
	 */
	void commitTransaction(final String model) throws KSEngineWorkspaceException;


	/**
	 * Rolls back the current transaction on the model provided.
	 *
	 * @param model The model to roll back the transaction on
	 * @throws KSEngineWorkspaceException If the provided workspace name does not fulfill the specification for valid storage object names.
	 */
	void rollbackTransaction(final String model) throws KSEngineWorkspaceException;


	/**
	 * Creates a new model for the provided settings and with predictors from the data provided.
	 *
	 * @param model     The model object name.
	 * @param data      The data object name used for predictors of the model.
	 * @param modelType The settings of the model to create.
	 * @throws KSEngineWorkspaceException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceDataNotFoundException If the data object does not exist.
	 */
	void createModelFromData(final String model, final String data, KSModel modelType) throws KSEngineWorkspaceException;


	/**
	 * Alters the settings of the provided model to be the provided settings.
	 *
	 * @param model     The model object name.
	 * @param modelType The settings of the model to create.
	 * @throws KSEngineWorkspaceException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	void alterModelSettings(final String model, KSModel modelType) throws KSEngineWorkspaceException;


	/**
	 * Trains a model on data provided. In case there already is a trained model the training data will update the model.
	 * The columns selected at the last {@link #createModelFromData(String, String, KSModel)} or {@link #alterModelSettings(String, KSModel)}
	 * for the provided model are trained respectively the order provided in the model.
	 *
	 * @param model The model to train.
	 * @param data  The data object name used for training the model.
	 * @throws KSEngineWorkspaceException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceDataNotFoundException If the data object does not exist.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	void trainModelOnData(final String model, final String data) throws KSEngineWorkspaceException;


	/**
	 * Obtains the rendered schema for the provided model.
	 *
	 * @param model The model to obtain the schema of.
	 * @return The JSON string encoded schema of the model provided.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	String getRendererSchema(final String model) throws KSEngineWorkspaceException;


	/**
	 * Obtains all model parameter settings for the provided model.
	 *
	 * @param model The model intended to be interacted with.
	 * @return A map with the model parameter as key and its currently set value.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	Map<String, String> getModelSettings(final String model) throws KSEngineWorkspaceException;


	/**
	 * Obtains all columns and respective information that the provided model holds.
	 *
	 * @param model The model intended to be interacted with.
	 * @return A {@link Table} with all the information concerning columns and respective information of the provided model. If the model has not yet been
	 * trained the Table only holds column names, if the model has been trained the Table holds column names and respective encoded values,
	 * i.e. the product ID for the products case if the product ID is used within the training data.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	Table getModelColumnInformation(final String model) throws KSEngineWorkspaceException;


	/**
	 * Obtains a list with the column names that are considered for the trained model.
	 *
	 * @param model The model intended to be interacted with.
	 * @return A list with the names of currently active columns when training the model.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	List<String> getActiveModelColumns(final String model) throws KSEngineWorkspaceException;

}
