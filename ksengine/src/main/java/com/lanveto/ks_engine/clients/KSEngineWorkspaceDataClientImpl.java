/*
 * Manages the tables of one KS-Engine workspace, whose name is fixed at construction. Listing and
 * existence checks query the 'tables' schema and read the TABLE_NAME column, and reads, renames
 * and deletes run queries built from the format strings below. Adding data skips the query layer
 * and writes a file straight into the workspace directory on disk. Both add methods first call
 * prepareTargetPathInWorkspace, which validates the name, requires the workspace to exist, drops
 * any table of that name, and creates the directory before the file is written.
 */
package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.KSEngineSettingsConstants;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataAlreadyExistsException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceNotFoundException;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.table.Table;
import com.solrevex.settings.Settings;
import com.solrevex.tools.IOTools;
import com.solrevex.tools.ValidationUtilV2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Implementation of {@link KSEngineWorkspaceDataClient}. Can only be created for a given workspace and offers all data
 * operations for this workspace.
 */
final class KSEngineWorkspaceDataClientImpl implements KSEngineWorkspaceDataClient {

	/************************
	 * Static String Fields *
	 ************************/

	private static final String COLUMN_TABLES = "TABLE_NAME";
	/**
	 * Used by deleteDataFromWorkspace and also before every add, so a new write replaces a table
	 * already stored under the same name.
	 */
	private static final String QUERY_DELETE_DATA_QUIETLY = "DROP TABLE [%s].[%s] QUIETLY";
	/**
	 * The first placeholder takes the workspace and the second the table name. An empty result
	 * means the table is absent, which is what doesDataExist tests.
	 */
	private static final String QUERY_GET_TABLE = "SELECT [" + COLUMN_TABLES + "] FROM OPENSCHEMA('tables', '[%s]')"
			+ " WHERE TABLE_NAME = '%s'";
	/**
	 * Selects every row of one table; getDataAsTable returns the query result as a Table.
	 */
	private static final String QUERY_GET_DATA_IN_WORKSPACE = "SELECT * FROM [%s].[%s]";
	private static final String QUERY_GET_ALL_DATA_IN_WORKSPACE = "SELECT [" + COLUMN_TABLES + "] FROM "
			+ "OPENSCHEMA('tables', '[%s]')";
	/**
	 * Takes four arguments, the workspace and old name followed by the workspace and new name, so
	 * a rename never moves a table to another workspace.
	 */
	private static final String QUERY_RENAME_DATA = "RENAME TABLE [%s].[%s] TO [%s].[%s]";

	/**
	 * Only source paths ending with this suffix are accepted, and stored files get it appended.
	 * For example, table "sales" is written as "sales.rmhdf5table" in the workspace directory.
	 */
	private static final String RM_HDF5TABLE_SUFFIX = ".rmhdf5table";

	/**********************
	 * Instance variables *
	 **********************/

	private final String workspace;

	/**
	 * Obtained at construction and asked again on every existence check, so the result always
	 * reflects the workspace's current state.
	 */
	private final KSEngineWorkspacesClient workspacesClient;

	/***************
	 * Constructor *
	 ***************/

	/**
	 * Constructor method, creating the {@link KSEngineWorkspaceDataClientImpl}
	 */
	KSEngineWorkspaceDataClientImpl(final String workspace) {
		this.workspace = workspace;
		this.workspacesClient = KSEngineClients.newWorkspacesClient();
	}

	/**********************
	 * Interface overrides *
	 **********************/

	@Override
	public List<String> getDataListInWorkspace() throws KSEngineWorkspaceException {

		// A missing workspace is an error here, whereas doesDataExist reports false instead.
		if (!workspacesClient.doesWorkspaceExist(workspace)) {
			throw new KSEngineWorkspaceNotFoundException(KSEngineClients.WORKSPACE_DOES_NOT_EXIST, workspace);
		}

		return WorkspaceTools.getCategoricalColumnAsList(
				WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_ALL_DATA_IN_WORKSPACE, workspace)),
				COLUMN_TABLES);
	}

	@Override
	public boolean doesDataExist(final String data) throws KSEngineWorkspaceException {
		// The workspace is checked first, so for a missing workspace the schema query is never run
		// and the answer is simply false.
		if (!workspacesClient.doesWorkspaceExist(workspace)) {
			return false;
		} else {
			return !WorkspaceTools.getCategoricalColumnAsList(
					WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_TABLE, workspace, data)),
					COLUMN_TABLES).isEmpty();
		}
	}

	@Override
	public Table getDataAsTable(final String data) throws KSEngineWorkspaceException {
		// The existence check comes first so that a missing table raises the not-found exception
		// before any select is issued.
		if (!doesDataExist(data)) {
			throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
		}
		return WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_DATA_IN_WORKSPACE, workspace, data));
	}

	@Override
	public void addDataToWorkspace(final String data, final Path dataPath) throws KSEngineWorkspaceException {
		ValidationUtilV2.requireNonNull(dataPath, "dataPath");
		// Only the path string's suffix is checked; the file's content is not inspected here.
		if (!dataPath.toString().endsWith(RM_HDF5TABLE_SUFFIX)) {
			throw new KSEngineWorkspaceException("The specified dataPath is not a Data Table");
		}
		// The try-with-resources closes the input stream. Any IOException from opening, preparing
		// or copying is wrapped in a workspace exception.
		try (InputStream dataStream = Files.newInputStream(dataPath)) {
			writeDataToWorkspace(prepareTargetPathInWorkspace(data), dataStream);
		} catch (IOException e) {
			throw new KSEngineWorkspaceException("Failed to add data to workspace", e);
		}
	}

	@Override
	public void addDataToWorkspace(final String data, final Table dataTable, final TableWriter writer)
			throws KSEngineWorkspaceException {
		ValidationUtilV2.requireNonNull(dataTable, "dataTable");
		ValidationUtilV2.requireNonNull(writer, "writer");
		try {
			// By this point the target path has been cleared and its directory created; the writer
			// decides the file format.
			writer.writeTable(dataTable, prepareTargetPathInWorkspace(data));
		} catch (IOException e) {
			throw new KSEngineWorkspaceException("Failed to add data to workspace", e);
		}
	}

	@Override
	public void renameData(final String data, final String newName) throws KSEngineWorkspaceException {

		// Both names are checked before the rename query runs. For example, renaming "a" to "b"
		// when "b" already exists throws and leaves both tables untouched.
		if (!doesDataExist(data)) {
			throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
		}

		if (doesDataExist(newName)) {
			throw new KSEngineWorkspaceDataAlreadyExistsException("Data new name already exists", workspace, newName);
		}

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_RENAME_DATA, workspace, data, workspace, newName));
	}

	@Override
	public void deleteDataFromWorkspace(final String data) throws KSEngineWorkspaceException {
		// There is no existence check here, so a name that is not stored never reaches this
		// class's not-found exception.
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_DELETE_DATA_QUIETLY, workspace, data));
	}

	/*************************************************
	 ***************** Helper Methods ***************
	 ************************************************/

	/**
	 * Prepare the target path inside the workspace to write the table to.
	 *
	 * @param data
	 *            the name of the table to be written. Square brackets are removed from the table name and the name
	 *            is validated as a storage name.
	 * @return the absolute path to the table after validation of the table name and the preparation of the target path
	 *         inside the workspace
	 */
	private Path prepareTargetPathInWorkspace(String data) throws IOException, KSEngineWorkspaceException {
		// The parameter is reassigned to the validated storage name, so both the drop and the file
		// name below use the name without square brackets.
		data = KSEngineTools.stripSquareBracketsAndValidateStorageName(data);

		if (!workspacesClient.doesWorkspaceExist(workspace)) {
			throw new KSEngineWorkspaceNotFoundException(KSEngineClients.WORKSPACE_DOES_NOT_EXIST, workspace);
		}
		// Clears the name before writing, so adding replaces an existing table instead of
		// colliding with it.
		deleteDataFromWorkspace(data);
		// The target becomes <workspace root from settings>/<workspace>/<name>.rmhdf5table.
		final String workspaceRoot = Settings.getSetting("altair-library", KSEngineSettingsConstants.KEY_KS_ENGINE_WORKSPACE_LOCATION);
		final Path parentPath = Paths.get(workspaceRoot, workspace);
		final Path targetPath = parentPath.resolve(data + RM_HDF5TABLE_SUFFIX);

		// Creates only the workspace directory; the file is created later by the caller's write.
		Files.createDirectories(parentPath);

		return targetPath;
	}

	private void writeDataToWorkspace(final Path targetPath, final InputStream dataStream) throws IOException {
		// Opens the target with CREATE and copies the whole input stream into it.
		IOTools.copyStreamSynchronously(dataStream, Files.newOutputStream(targetPath, StandardOpenOption.CREATE), true);
	}

}
