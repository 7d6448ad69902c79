package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;

import java.util.List;

/**
 * Provides operations to manage workspaces on a KS-Engine instance inside Altair SolreVex Extension. This client is
 * obtained by using the {@link KSEngineClients#newWorkspacesClient()} method.
 */
public interface KSEngineWorkspacesClient {

	/**
	 * Get all existing workspaces.
	 *
	 * @return A {@link List} containing the names of all the workspaces.
	 * @throws KSEngineWorkspaceException
	 *             If retrieving the list of workspaces was not successful.
	 */
	List<String> getWorkspaces() throws KSEngineWorkspaceException;

	/**
	 * Check if workspace exists.
	 *
	 * @param workspace
	 *            the workspace to be checked
	 * @return {@code true} if the workspace exists
	 * @throws KSEngineWorkspaceException
	 *             If an error occurs during the operation
	 */
	boolean doesWorkspaceExist(final String workspace) throws KSEngineWorkspaceException;

	/**
	 * Create a new workspace
	 *
	 * @param workspace
	 *            the name of the workspace to be created
	 * @param errorIfExists
	 *            set to {@code true} to throw a {@link com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceAlreadyExistsException}
	 *            if the workspace already exists; if {@code false}, an existing workspace is kept
	 * @throws KSEngineWorkspaceException
	 *             If an error occurs during the operation
	 */
	void createWorkspace(final String workspace, final boolean errorIfExists) throws KSEngineWorkspaceException;

	/**
	 * Rename a workspace.
	 *
	 * @param oldWorkspace
	 *            the old name of the workspace to be renamed
	 * @param newWorkspace
	 *            the new name of the workspace to be renamed
	 * @throws KSEngineWorkspaceException
	 *             If any error occurs (e.g. if the old workspace does not exist, or if the new workspace name
	 *             already exists).
	 */
	void renameWorkspace(final String oldWorkspace, final String newWorkspace) throws KSEngineWorkspaceException;

	/**
	 * Delete a workspace
	 *
	 * @param workspace
	 *            the workspace to be deleted
	 * @throws KSEngineWorkspaceException
	 *             If workspace can't be deleted
	 */
	void deleteWorkspace(final String workspace) throws KSEngineWorkspaceException;

}
