package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceAlreadyExistsException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceNotFoundException;
import com.lanveto.ks_engine.query.KSQuery;

import java.util.List;

/**
 * Implementation of {@link KSEngineWorkspacesClient}
 */
final class KSEngineWorkspacesClientImpl implements KSEngineWorkspacesClient {

	/** Name of column in the table returned from the QUERY_GET_ALL_WORKSPACES query. */
	private static final String COLUMN_WORKSPACES = "CATALOG_NAME";

	/** Partial query template returning the {@value COLUMN_WORKSPACES} column, containing the names of workspaces. */
	private static final String QUERY_GET_ALL_WORKSPACES = "SELECT [" + COLUMN_WORKSPACES + "] FROM OPENSCHEMA('catalogs')";

	/** Partial query template returning the {@value COLUMN_WORKSPACES} column, containing the name of the given workspace if it exists. */
	private static final String QUERY_GET_WORKSPACE = "SELECT [" + COLUMN_WORKSPACES + "] FROM OPENSCHEMA('catalogs') WHERE CATALOG_NAME = '[%s]'";

	/** Partial query template creating a workspace */
	private static final String QUERY_CREATE_WORKSPACE = "CREATE DATABASE [%s]";

	/** Partial query template renaming a workspace */
	private static final String QUERY_RENAME_WORKSPACE = "RENAME DATABASE [%s] TO [%s]";

	/** Partial query template deleting a workspace if it exists */
	private static final String QUERY_DELETE_WORKSPACE = "IF DATABASE EXISTS ('[%s]') DROP DATABASE [%s]";

	@Override
	public List<String> getWorkspaces() throws KSEngineWorkspaceException {
		return WorkspaceTools.getCategoricalColumnAsList(
				WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_ALL_WORKSPACES)), COLUMN_WORKSPACES);
	}

	@Override
	public boolean doesWorkspaceExist(String workspace) throws KSEngineWorkspaceException {
		return !WorkspaceTools.getCategoricalColumnAsList(
				WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_WORKSPACE, workspace)), COLUMN_WORKSPACES).isEmpty();
	}

	/**
	 * Creates the workspace unless it already exists
	 * @throws KSEngineWorkspaceException in case the call into KS engine fails in some way (or should be thrown from {@link WorkspaceTools#getTable(KSQuery)})
	 * @throws KSEngineWorkspaceAlreadyExistsException if workspace exists and errorIfExists param is true
	 */
	@Override
	public void createWorkspace(String workspace, boolean errorIfExists) throws KSEngineWorkspaceException {

		if(doesWorkspaceExist(workspace)) {
			if(errorIfExists) {
				throw new KSEngineWorkspaceAlreadyExistsException("Workspace already exists", workspace);
			} else {
				return;
			}
		} else {
			WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_CREATE_WORKSPACE, workspace));
		}
	}

	/**
	 * Rename the workspace with name workspace to the name newName
	 * @throws KSEngineWorkspaceException in case the call into KS engine fails in some way (or should be thrown from {@link WorkspaceTools#getTable(KSQuery)})
	 * @throws KSEngineWorkspaceNotFoundException if workspace to rename does not exist
	 * @throws KSEngineWorkspaceAlreadyExistsException if workspace with name newName exists
	 */
	@Override
	public void renameWorkspace(String workspace, String newName) throws KSEngineWorkspaceException {

		if(!doesWorkspaceExist(workspace)) {
			throw new KSEngineWorkspaceNotFoundException("Workspace to rename does not exist", workspace);
		}

		if(doesWorkspaceExist(newName)) {
			throw new KSEngineWorkspaceAlreadyExistsException("Workspace new name already exists", newName);
		}

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_RENAME_WORKSPACE, workspace, newName));
	}

	/**
	 * Delete workspace with name workspace, if it exists
	 * @throws KSEngineWorkspaceException if the workspace query fails
	 */
	@Override
	public void deleteWorkspace(String workspace) throws KSEngineWorkspaceException {

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_DELETE_WORKSPACE, workspace, workspace));
	}

}
