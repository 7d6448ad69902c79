package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.solrevex.belt.table.Table;

import java.nio.file.Path;
import java.util.List;

/**
 * Provides data operations for a given workspace inside KS-Engine. This client is created via
 * {@link KSEngineClients#newWorkspaceDataClient(String)}.
 */
public interface KSEngineWorkspaceDataClient {

	/**
	 * Get tables inside the embedded ks-engine's workspace.
	 *
	 * @return A {@link List} containing the table names
	 * @throws KSEngineWorkspaceException
	 *             If the workspace does not exist or cannot be read
	 */
	List<String> getDataListInWorkspace() throws KSEngineWorkspaceException;

	/**
	 * Check if table exists. If the workspace does not exist, the method will return {@code false}.
	 *
	 * @param data
	 *            the data table to be checked
	 * @return {@code true} if the data table exists
	 * @throws KSEngineWorkspaceException
	 *             If the workspace cannot be read
	 */
	boolean doesDataExist(final String data) throws KSEngineWorkspaceException;

	/**
	 * Get the data as a {@link Table}
	 */
	Table getDataAsTable(final String data) throws KSEngineWorkspaceException;

	/**
	 * Add data to workspace by copying an already existing file to the workspace. Make sure that the file is readable
	 * with the Belt Engine.
	 *
	 * @param data
	 *            the data to be written
	 * @param dataPath
	 *            the path to the table. Most probably, this is a hdf5 table
	 * @throws KSEngineWorkspaceException
	 *             If the workspace does not exist or cannot be written to
	 */
	void addDataToWorkspace(final String data, final Path dataPath) throws KSEngineWorkspaceException;

	/**
	 * Add data to workspace by writing a {@link Table} to the workspace.
	 *
	 * @param data
	 *            the data to be written
	 * @param dataTable
	 *            the table to be written
	 * @param writer
	 *            the {@link TableWriter} responsible for writing the table
	 * @throws KSEngineWorkspaceException
	 *             If the workspace does not exist or cannot be written to
	 */
	void addDataToWorkspace(final String data, final Table dataTable, final TableWriter writer)
			throws KSEngineWorkspaceException;

	/**
	 * Rename data only by using the name of the data according to its storage name inside KS-Engine.
	 *
	 * @param oldData
	 *            the old data
	 * @param newData
	 *            the new name of the data
	 * @throws KSEngineWorkspaceException
	 *             If the workspace does not exist or cannot be written to
	 */
	void renameData(final String oldData, final String newData) throws KSEngineWorkspaceException;

	/**
	 * Delete data from the workspace.
	 *
	 * @param data
	 *            the data to be deleted
	 */
	void deleteDataFromWorkspace(final String data) throws KSEngineWorkspaceException;

}
