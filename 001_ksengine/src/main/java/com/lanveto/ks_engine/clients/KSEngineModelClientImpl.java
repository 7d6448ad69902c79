package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceModelNotFoundException;
import com.lanveto.ks_engine.models.KSModel;
import com.lanveto.ks_engine.query.KSQueryParameter;
import com.solrevex.belt.table.Table;
import com.solrevex.tools.ValidationUtilV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.IntStream;

/**
 * Implementation of model client.
 */
final class KSEngineModelClientImpl implements KSEngineModelClient
{

	/** Columns constants for obtaining the respective information */
	private static final String PARAMETER_NAME = "PARAMETER_NAME";
	private static final String COLUMN_NAME = "COLUMN_NAME";
	private static final String INSERT_ACTIVE = "INSERT_ACTIVE";
	private static final String PARAMETER_VALUE = "PARAMETER_VALUE";

	/** Query constants, for details description within {@link #beginTransaction(String)},{@link #commitTransaction(String)},{@link #rollbackTransaction(String)} */
	private static final String QUERY_BEGIN_TRANSACTION = "BEGIN TRANSACTION ON MODEL [%s].[%s]";
	private static final String QUERY_COMMIT_TRANSACTION = "COMMIT TRANSACTION ON MODEL [%s].[%s]";
	private static final String QUERY_ROLLBACK_TRANSACTION = "ROLLBACK TRANSACTION ON MODEL [%s].[%s]";

	/**
	 * Create model query, for details description within {@link #createModelFromData(String, String, KSModel)}.
	 * Usage: CREATE MINING MODEL ws.model (Columns) USING Kind (Settings, DataSource='ws.data') FROM ws.data
	 */
	private static final String QUERY_CREATE_MODEL = "CREATE MINING MODEL [%s].[%s] (%s) Using [%s] (%s,DataSource='[%s].[%s]') FROM [%s].[%s]";

	/**
	 * Alter model query, for details description within {@link #alterModelSettings(String, KSModel)}.
	 * Usage: ALTER MODEL ws.model Settings
	 */
	private static final String QUERY_ALTER_MODEL = "ALTER MODEL [%s].[%s] %s";

	/**
	 * Train model query, for details description within {@link #trainModelOnData(String, String)}.
	 * Usage: INSERT INTO ws.model FROM (SELECT Columns FROM TABLE ws.data)
	 */
	private static final String QUERY_TRAIN_MODEL = "INSERT INTO [%s].[%s] FROM (SELECT %s FROM TABLE [%s].[%s])";

	/**
	 * Render schema query, for details description within {@link #getRendererSchema(String)}.
	 * Usage: SELECT SCHEMARENDER(ws.model)
	 */
	private static final String QUERY_RENDER_SCHEMA = "SELECT SCHEMARENDER('[%s].[%s]')";

	/**
	 * Get model parameter values query, for details description within {@link #getModelSettings(String)}.
	 * Usage: SELECT PARAMETER_NAME, PARAMETER_VALUE FROM OPENSCHEMA('model_parameters',ws,missing,model)
	 */
	private static final String QUERY_MODEL_SETTINGS =
			"SELECT PARAMETER_NAME, PARAMETER_VALUE FROM OPENSCHEMA('model_parameters','[%s]',missing,'%s')";

	/**
	 * Get all model columns query, for details description within {@link #getModelColumnInformation(String)}.
	 * Usage: SELECT * from OPENSCHEMA('variables',ws,missing,model)
	 */
	private static final String QUERY_MODEL_COLUMNS_ALL =
			"SELECT * FROM OPENSCHEMA('variables','[%s]',missing,'%s')";

	/**
	 * Get only selected model columns query, for details description within {@link #getActiveModelColumns(String)}.
	 * Usage: SELECT COLUMN_NAME, INSERT_ACTIVE from OPENSCHEMA('variables',ws,missing,model)
	 */
	private static final String QUERY_MODEL_COLUMNS_ACTIVE =
			"SELECT COLUMN_NAME, INSERT_ACTIVE FROM OPENSCHEMA('variables','[%s]',missing,'%s')";


	/** The workspace which this client is bound. */
	private final String workspace;

	/** Data client to perform checks against. */
	private final KSEngineWorkspaceDataClient dataClient;

	/** Model client to perform checks against. */
	private final KSEngineWorkspaceModelClient modelClient;


	/**
	 * Constructor for new client instance.
	 *
	 * @param workspace The workspace which this client instance is bound.
	 * @throws KSEngineWorkspaceInvalidNameException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#validateStorageName(String)
	 */
	KSEngineModelClientImpl(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		this.workspace = workspace;
		this.dataClient = KSEngineClients.newWorkspaceDataClient(workspace);
		this.modelClient = KSEngineClients.newWorkspaceModelClient(workspace);
	}



	@Override
	public void beginTransaction(final String model) throws KSEngineWorkspaceException
	{
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_BEGIN_TRANSACTION, workspace, model));
	}


	@Override
	public void commitTransaction(final String model) throws KSEngineWorkspaceException
	{
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_COMMIT_TRANSACTION, workspace, model));
	}


	@Override
	public void rollbackTransaction(final String model) throws KSEngineWorkspaceException
	{
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_ROLLBACK_TRANSACTION, workspace, model));
	}

	@Override
	public void createModelFromData(final String model, final String data, KSModel modelType) throws KSEngineWorkspaceException
	{
		ValidationUtilV2.requireNonNull(modelType, "modelType");
		this.ensureDataExists(data);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();

		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		uncheckedParams.add(new KSQueryParameter(2, modelType.getColumnSectionBuilder().build().getQueryRepresentation()));
		uncheckedParams.add(new KSQueryParameter(3, modelType.getModel()));
		uncheckedParams.add(new KSQueryParameter(4, modelType.getSettingsSectionBuilder().build().getQueryRepresentation()));
		paramsToValidate.add(new KSQueryParameter(5, workspace));
		paramsToValidate.add(new KSQueryParameter(6, data));
		paramsToValidate.add(new KSQueryParameter(7, workspace));
		paramsToValidate.add(new KSQueryParameter(8, data));

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_CREATE_MODEL, paramsToValidate, uncheckedParams, KSWorkspaceQuery.ValidationType.STORAGE_NAME));
	}

	@Override
	public void alterModelSettings(String model, KSModel modelType) throws KSEngineWorkspaceException
	{
		ValidationUtilV2.requireNonNull(modelType, "modelType");
		this.ensureModelExists(model);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();

		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		uncheckedParams.add(new KSQueryParameter(2, modelType.getSettingsSectionBuilder().build().getQueryRepresentation()));

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_ALTER_MODEL, paramsToValidate, uncheckedParams, KSWorkspaceQuery.ValidationType.STORAGE_NAME));
	}

	@Override
	public void trainModelOnData(final String model, final String data) throws KSEngineWorkspaceException
	{
		this.ensureDataExists(data);
		this.ensureModelExists(model);

		StringJoiner joiner = new StringJoiner("], [", "[", "]");
		this.getActiveModelColumns(model).forEach(joiner::add);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();

		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		uncheckedParams.add(new KSQueryParameter(2, joiner.toString()));
		paramsToValidate.add(new KSQueryParameter(3, workspace));
		paramsToValidate.add(new KSQueryParameter(4, data));

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_TRAIN_MODEL, paramsToValidate, uncheckedParams, KSWorkspaceQuery.ValidationType.STORAGE_NAME));
	}

	@Override
	public String getRendererSchema(final String model) throws KSEngineWorkspaceException
	{
		this.ensureModelExists(model);
		return Optional.ofNullable(WorkspaceTools.getOnlyCellStringValue(WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_RENDER_SCHEMA, workspace, model)))).orElse("");
	}


	@Override
	public Map<String, String> getModelSettings(final String model) throws KSEngineWorkspaceException
	{
		this.ensureModelExists(model);

		Table query = WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_MODEL_SETTINGS, workspace, model));
		List<String> paramList = WorkspaceTools.getCategoricalColumnAsList(query, PARAMETER_NAME);
		List<String> valueList = WorkspaceTools.getCategoricalColumnAsList(query, PARAMETER_VALUE);

		Map<String, String> paramMap = new HashMap<>();
		for (int i = 0; i < paramList.size(); ++i) {
			paramMap.put(paramList.get(i), valueList.get(i));
		}
		return paramMap;
	}


	@Override
	public Table getModelColumnInformation(final String model) throws KSEngineWorkspaceException
	{
		this.ensureModelExists(model);
		return WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_MODEL_COLUMNS_ALL, workspace, model));
	}


	@Override
	public List<String> getActiveModelColumns(final String model) throws KSEngineWorkspaceException
	{
		this.ensureModelExists(model);
		Table query = WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_MODEL_COLUMNS_ACTIVE, workspace, model));
		List<String> colNames = WorkspaceTools.getCategoricalColumnAsList(query, COLUMN_NAME);
		List<String> active = WorkspaceTools.getCategoricalColumnAsList(query, INSERT_ACTIVE);
		List<String> activeColumns = new ArrayList<>();
		IntStream.range(0, colNames.size()).forEach(i -> {
			if (Boolean.parseBoolean(active.get(i))) {
				activeColumns.add(colNames.get(i));
			}
		});
		return activeColumns;
	}


	/**
	 * Checks whether the specified model exists in the client's workspace.
	 *
	 * @param model The model to check existence for.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	private void ensureModelExists(final String model) throws KSEngineWorkspaceException
	{
		if (!modelClient.doesModelExist(model))
		{
			throw new KSEngineWorkspaceModelNotFoundException(KSEngineClients.MODEL_DOES_NOT_EXIST, workspace, model);
		}
	}


	/**
	 * Checks whether the specified data exists in the client's workspace.
	 *
	 * @param data The data to check existence for.
	 * @throws KSEngineWorkspaceException If the provided workspace object name does not fulfill the specification for valid workspace objects names.
	 * @throws KSEngineWorkspaceDataNotFoundException If the data does not exist.
	 */
	private void ensureDataExists(final String data) throws KSEngineWorkspaceException
	{
		if (!dataClient.doesDataExist(data))
		{
			throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
		}
	}

}
