/*
 * Manages the models of one KS-Engine workspace, following the same pattern as the data client.
 * Listing and existence checks read the MODEL_NAME column of the 'models' schema, and renames and
 * deletes run formatted queries. Adding a model writes its XML text as a UTF-8 .kdm file into the
 * workspace directory on disk. Before writing, writeModelToWorkspace validates the name, requires
 * the workspace to exist, and drops any model of the same name.
 */
package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.KSEngineSettingsConstants;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceModelAlreadyExistsException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceModelNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceNotFoundException;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.settings.Settings;
import com.solrevex.tools.ValidationUtilV2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Implementation of {@link KSEngineWorkspaceModelClient}. Can only be created for a given workspace and offers all
 * model operations for this workspace.
 */
final class KSEngineWorkspaceModelClientImpl implements KSEngineWorkspaceModelClient {

	/************************
	 * Static String Fields *
	 ************************/

	private static final String COLUMN_MODELS = "MODEL_NAME";
	/**
	 * Used by deleteModelFromWorkspace and before every add, so writing a model replaces one
	 * already stored under the same name.
	 */
	private static final String QUERY_DELETE_MODEL_QUIETLY = "DROP MODEL [%s].[%s] QUIETLY";
	/**
	 * The first placeholder is the workspace and the second the model name; any returned row means
	 * the model exists.
	 */
	private static final String QUERY_GET_MODEL = "SELECT [" + COLUMN_MODELS + "] FROM OPENSCHEMA('models', '[%s]')"
			+ " WHERE MODEL_NAME = '%s'";
	private static final String QUERY_GET_ALL_MODELS_IN_WORKSPACE = "SELECT [" + COLUMN_MODELS + "] FROM "
			+ "OPENSCHEMA('models', '[%s]')";
	/**
	 * The workspace appears on both sides, so a rename stays inside this workspace.
	 */
	private static final String QUERY_RENAME_MODEL = "RENAME MODEL [%s].[%s] TO [%s].[%s]";

	/**
	 * Appended to the storage name to form the file name, so model "churn" is written as
	 * "churn.kdm".
	 */
	private static final String KS_MODEL_SUFFIX = ".kdm";

	/**********************
	 * Instance variables *
	 **********************/

	private final String workspace;

	/**
	 * Created at construction and used for every workspace-existence check before a query or a
	 * write.
	 */
	private final KSEngineWorkspacesClient workspacesClient;

	/***************
	 * Constructor *
	 ***************/

	/**
	 * Constructor method, creating the {@link KSEngineWorkspaceModelClientImpl}
	 */
	KSEngineWorkspaceModelClientImpl(final String workspace) {
		this.workspace = workspace;
		this.workspacesClient = KSEngineClients.newWorkspacesClient();
	}

	/**********************
	 * Interface overrides *
	 **********************/

	@Override
	public List<String> getModelListInWorkspace() throws KSEngineWorkspaceException {

		// A missing workspace throws here, while doesModelExist returns false for the same case.
		if (!workspacesClient.doesWorkspaceExist(workspace)) {
			throw new KSEngineWorkspaceNotFoundException(KSEngineClients.WORKSPACE_DOES_NOT_EXIST, workspace);
		}

		return WorkspaceTools.getCategoricalColumnAsList(WorkspaceTools
				.getTable(new KSWorkspaceQuery(QUERY_GET_ALL_MODELS_IN_WORKSPACE, workspace)), COLUMN_MODELS);
	}

	@Override
	public boolean doesModelExist(final String model) throws KSEngineWorkspaceException {
		// The workspace is checked first, so the schema query only runs against an existing
		// workspace.
		if (!workspacesClient.doesWorkspaceExist(workspace)) {
			return false;
		} else {
			return !WorkspaceTools.getCategoricalColumnAsList(
					WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_MODEL, workspace, model)), COLUMN_MODELS)
							.isEmpty();
		}
	}

	@Override
	public void addModelToWorkspace(final String model, final String modelXML) throws KSEngineWorkspaceException {
		// Rejects null or empty XML before any name validation, deletion or disk access takes
		// place.
		ValidationUtilV2.requireNonEmptyString(modelXML, "modelXML");
		try {
			writeModelToWorkspace(model, modelXML);
		} catch (IOException e) {
			throw new KSEngineWorkspaceException("Failed to add model to workspace", e);
		}
	}

	@Override
	public void renameModel(final String model, final String newName) throws KSEngineWorkspaceException {

		// Both the old and the new name are checked before the rename query is sent, so neither
		// check can be skipped by a partial rename.
		if (!doesModelExist(model)) {
			throw new KSEngineWorkspaceModelNotFoundException(KSEngineClients.MODEL_DOES_NOT_EXIST, workspace, model);
		}

		if (doesModelExist(newName)) {
			throw new KSEngineWorkspaceModelAlreadyExistsException("Model new name already exists", workspace, newName);
		}

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_RENAME_MODEL, workspace, model, workspace, newName));
	}

	@Override
	public void deleteModelFromWorkspace(final String model) throws KSEngineWorkspaceException {
		// Runs the drop directly without an existence check, unlike renameModel.
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_DELETE_MODEL_QUIETLY, workspace, model));
	}

	/*************************************************
	 ***************** Helper Methods ***************
	 ************************************************/

	private void writeModelToWorkspace(final String model, final String modelXML)
			throws IOException, KSEngineWorkspaceException {
		// Square brackets are stripped and the result validated, and this storage name is used for
		// both the drop and the file name.
		final String storageModelName = KSEngineTools.stripSquareBracketsAndValidateStorageName(model);

		if (!workspacesClient.doesWorkspaceExist(workspace)) {
			throw new KSEngineWorkspaceNotFoundException(KSEngineClients.WORKSPACE_DOES_NOT_EXIST, workspace);
		}
		// Removes any existing model of this name, so the write below replaces it rather than
		// colliding.
		deleteModelFromWorkspace(storageModelName);
		// The target becomes <workspace root from settings>/<workspace>/<name>.kdm.
		final String workspaceRoot = Settings.getSetting("altair-library", KSEngineSettingsConstants.KEY_KS_ENGINE_WORKSPACE_LOCATION);
		final Path parentPath = Paths.get(workspaceRoot, workspace);
		final Path targetPath = parentPath.resolve(storageModelName + KS_MODEL_SUFFIX);

		// The target's parent is the workspace directory, which is created here if it does not yet
		// exist.
		Files.createDirectories(targetPath.getParent());

		// The XML is written as UTF-8 bytes, and CREATE lets the call make the file when it is
		// absent.
		Files.write(targetPath, modelXML.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE);
	}

}
