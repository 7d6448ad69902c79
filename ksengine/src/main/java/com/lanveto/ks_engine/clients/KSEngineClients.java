package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.util.KSEngineTools;

/**
 * Factory for creation of all clients with which interaction with objects within the Machine Learning engine can be.
 */
public final class KSEngineClients
{

	/** Error message if workspace does not exist */
	static final String WORKSPACE_DOES_NOT_EXIST = "Workspace does not exist";

	/** Error message if data does not exist */
	static final String DATA_DOES_NOT_EXIST = "Data does not exist";

	/** Error message if model does not exist */
	static final String MODEL_DOES_NOT_EXIST = "Model does not exist";


	/**
	 * Instantiation of factory called via utility class, not instantiable.
	 */
	private KSEngineClients()
	{
		throw new UnsupportedOperationException("Static factory class");
	}


	/**
	 * Creates a new {@link KSEngineWorkspacesClient}.
	 *
	 * @return The new {@link KSEngineWorkspacesClient} with which it can be interacted.
	 */
	public static KSEngineWorkspacesClient newWorkspacesClient()
	{
		return new KSEngineWorkspacesClientImpl();
	}


	/**
	 * Creates a new {@link KSEngineWorkspaceDataClient} which now can be used to interact with Machine Learning data within the provided workspace.
	 *
	 * @param workspace The workspace within which the data to interact with exists.
	 * @return The new {@link KSEngineWorkspaceDataClient} with which it can be interacted.
	 * @throws KSEngineWorkspaceInvalidNameException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#stripSquareBracketsAndValidateStorageName(String)
	 */
	public static KSEngineWorkspaceDataClient newWorkspaceDataClient(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		return new KSEngineWorkspaceDataClientImpl(KSEngineTools.stripSquareBracketsAndValidateStorageName(workspace));
	}


	/**
	 * Creates a new {@link KSEngineWorkspaceModelClient} which now can be used to interact with Machine Learning models within the provided workspace.
	 *
	 * @param workspace The workspace within which the model to interact with exists.
	 * @return The new {@link KSEngineWorkspaceModelClient} with which it can be interacted.
	 * @throws KSEngineWorkspaceInvalidNameException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#stripSquareBracketsAndValidateStorageName(String)
	 */
	public static KSEngineWorkspaceModelClient newWorkspaceModelClient(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		return new KSEngineWorkspaceModelClientImpl(KSEngineTools.stripSquareBracketsAndValidateStorageName(workspace));
	}


	/**
	 * Creates a new {@link KSEngineDataStatisticsClient} which now can be used to view statistics for Machine Learning data within the provided workspace.
	 *
	 * @param workspace The workspace within which the data to interact with exists.
	 * @return The new {@link KSEngineDataStatisticsClient} with which it can be interacted.
	 * @throws KSEngineWorkspaceInvalidNameException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#stripSquareBracketsAndValidateStorageName(String)
	 */
	public static KSEngineDataStatisticsClient newDataStatisticsClient(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		return new KSEngineDataStatisticsClientImpl(KSEngineTools.stripSquareBracketsAndValidateStorageName(workspace));
	}


	/**
	 * Creates a new {@link KSEngineModelClient} which now can be used to interact with Machine Learning models within the provided workspace.
	 *
	 * @param workspace The workspace within which the model to interact with exists.
	 * @return The new {@link KSEngineModelClient} with which it can be interacted.
	 * @throws KSEngineWorkspaceInvalidNameException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#stripSquareBracketsAndValidateStorageName(String)
	 */
	public static KSEngineModelClient newModelClient(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		return new KSEngineModelClientImpl(KSEngineTools.stripSquareBracketsAndValidateStorageName(workspace));
	}


	/**
	 * Creates a new {@link KSEngineTreeModelClient} which now can be used to interact with Machine Learning models within the provided workspace.
	 *
	 * @param workspace The workspace within which the model to interact with exists. The model must be of Tree-type.
	 * @return The new {@link KSEngineTreeModelClient} with which it can be interacted.
	 * @throws KSEngineWorkspaceInvalidNameException If the workspace name does not fulfill the specification for valid storage objects names.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#stripSquareBracketsAndValidateStorageName(String)
	 */
	public static KSEngineTreeModelClient newTreeModelClient(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		return new KSEngineTreeModelClientImpl(KSEngineTools.stripSquareBracketsAndValidateStorageName(workspace));
	}

}
