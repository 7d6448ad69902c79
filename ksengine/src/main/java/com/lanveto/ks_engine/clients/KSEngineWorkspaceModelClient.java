package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;

import java.util.List;

/**
 * Provides model operations for a given workspace inside KS-Engine. This client is created via
 * {@link KSEngineClients#newWorkspaceModelClient(String)}.
 */
public interface KSEngineWorkspaceModelClient {

	/**
	 * Get models inside the embedded ks-engine's workspace.
	 *
	 * @return A {@link List} containing the model names
	 * @throws KSEngineWorkspaceException
	 *             If the workspace does not exist or cannot be read
	 */
	List<String> getModelListInWorkspace() throws KSEngineWorkspaceException;

	/**
	 * Check if model exists. If the workspace does not exists, the method will return {@code false}.
	 *
	 * @param model
	 *            the model to be checked
	 * @return {@code true} if the model exists
	 * @throws KSEngineWorkspaceException
	 *             If the workspace cannot be read
	 */
	boolean doesModelExist(final String model) throws KSEngineWorkspaceException;

	/**
	 * Add model to workspace by writing a model xml
	 *
	 * @param model
	 *            the model to be written
	 * @param modelXML
	 *            the model's xml
	 * @throws KSEngineWorkspaceException
	 *             If the workspace does not exist or can not be written
	 */
	void addModelToWorkspace(final String model, final String modelXML) throws KSEngineWorkspaceException;

	/**
	 * Rename model only using the name of the model according to its storage name inside KS-Engine.
	 *
	 * @param oldModel
	 *            the old name of the model
	 * @param newModel
	 *            the new name of the model
	 */
	void renameModel(final String oldModel, final String newModel) throws KSEngineWorkspaceException;

	/**
	 * Delete model from the workspace.
	 *
	 * @param model
	 *            the model to be deleted
	 */
	void deleteModelFromWorkspace(final String model) throws KSEngineWorkspaceException;

}
