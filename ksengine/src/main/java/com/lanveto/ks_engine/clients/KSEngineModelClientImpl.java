/*
 * Manages models in one workspace by filling query templates and running them through
 * WorkspaceTools. It covers transactions, creating a model from a table, changing settings,
 * training, and schema or column lookups. Statement-style methods call awaitResult, while lookups
 * call getTable and unpack columns by name. Six methods first check through workspace data or
 * model clients that the named table or model exists; the four transaction methods send their
 * statement without such a check. Storage names are validated under STORAGE_NAME, while sections
 * generated by KSModel builders pass unvalidated.
 */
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

final class KSEngineModelClientImpl implements KSEngineModelClient {

    /// Result column names of the queries
    private static final String PARAMETER_NAME = "PARAMETER_NAME";
    /**
     * Must match the columns selected in the OPENSCHEMA templates below, since results are read by
     * these names.
     */
    private static final String COLUMN_NAME = "COLUMN_NAME";
    private static final String INSERT_ACTIVE = "INSERT_ACTIVE";
    private static final String PARAMETER_VALUE = "PARAMETER_VALUE";

    /// Query templates
    private static final String QUERY_BEGIN_TRANSACTION = "BEGIN TRANSACTION ON MODEL [%s].[%s]";
    /**
     * WINDOW 4 is fixed in the text; no caller supplies a window size.
     */
    private static final String QUERY_BEGIN_TRANSACTION_WINDOW_4 = "BEGIN TRANSACTION ON MODEL [%s].[%s] WINDOW 4";
    private static final String QUERY_COMMIT_TRANSACTION = "COMMIT TRANSACTION ON MODEL [%s].[%s]";
    private static final String QUERY_ROLLBACK_TRANSACTION = "ROLLBACK TRANSACTION ON MODEL [%s].[%s]";
    private static final String QUERY_CREATE_MODEL =
            "CREATE MINING MODEL [%s].[%s] (%s) Using [%s] (%s,DataSource='[%s].[%s]') FROM [%s].[%s]";
    private static final String QUERY_ALTER_MODEL = "ALTER MODEL [%s].[%s] %s";
    /**
     * The %s after SELECT receives the bracketed column list built in trainModelOnData.
     */
    private static final String QUERY_TRAIN_MODEL = "INSERT INTO [%s].[%s] FROM (SELECT %s FROM TABLE [%s].[%s])";
    private static final String QUERY_RENDER_SCHEMA = "SELECT SCHEMARENDER('[%s].[%s]')";
    private static final String QUERY_MODEL_SETTINGS =
            "SELECT PARAMETER_NAME, PARAMETER_VALUE FROM OPENSCHEMA('model_parameters','[%s]',missing,'%s')";
    private static final String QUERY_MODEL_COLUMNS_ALL = "SELECT * FROM OPENSCHEMA('variables','[%s]',missing,'%s')";
    private static final String QUERY_MODEL_COLUMNS_ACTIVE =
            "SELECT COLUMN_NAME, INSERT_ACTIVE FROM OPENSCHEMA('variables','[%s]',missing,'%s')";

    private final String workspace;
    /**
     * The data and model clients serve only ensureDataExists and ensureModelExists.
     */
    private final KSEngineWorkspaceDataClient dataClient;
    private final KSEngineWorkspaceModelClient modelClient;

    /**
     * Creates a new client for the supplied workspace. Creates both {@link KSEngineWorkspaceModelClient} and {@link
     * KSEngineWorkspaceDataClient} for precondition checks.
     *
     * @param workspace Name of the workspace to connect to.
     * @throws KSEngineWorkspaceInvalidNameException if the workspace has an invalid name.
     */
    KSEngineModelClientImpl(final String workspace) throws KSEngineWorkspaceInvalidNameException {
        this.workspace = workspace;
        this.dataClient = KSEngineClients.newWorkspaceDataClient(workspace);
        // Both clients come from the factory, so the workspace name is validated twice more and an
        // invalid one makes this constructor throw.
        this.modelClient = KSEngineClients.newWorkspaceModelClient(workspace);
    }

    /**
     * @see KSEngineModelClient#beginTransaction(String)
     */
    @Override
    public void beginTransaction(final String ksModel) throws KSEngineWorkspaceException {
        // Unlike most methods here, no ensureModelExists call precedes this statement.
        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_BEGIN_TRANSACTION,
                        workspace, ksModel
                )
        );
    }

    /**
     * @see KSEngineModelClient#beginWindowTransaction(String)
     */
    @Override
    public void beginWindowTransaction(final String ksModel) throws KSEngineWorkspaceException {
        // Same as beginTransaction except for the fixed window clause.
        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_BEGIN_TRANSACTION_WINDOW_4,
                        workspace, ksModel
                )
        );
    }

    /**
     * @see KSEngineModelClient#commitTransaction(String)
     */
    @Override
    public void commitTransaction(final String ksModel) throws KSEngineWorkspaceException {
        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_COMMIT_TRANSACTION,
                        workspace, ksModel
                )
        );
    }

    /**
     * @see KSEngineModelClient#rollbackTransaction(String)
     */
    @Override
    public void rollbackTransaction(final String ksModel) throws KSEngineWorkspaceException {
        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_ROLLBACK_TRANSACTION,
                        workspace, ksModel
                )
        );
    }

    /**
     * @see KSEngineModelClient#createModelFromData(String, String, KSModel)
     */
    @Override
    public void createModelFromData(final String ksModelName, final String ksDataName, final KSModel ksModel)
            throws KSEngineWorkspaceException {
        // The null check runs first, so a null model fails before any existence query is sent.
        ValidationUtilV2.requireNonNull(ksModel, "modelType");

        // Only the source table is looked up; the new model name is validated as a storage name
        // but not checked for existence.
        ensureDataExists(ksDataName);

        final List<KSQueryParameter> validate = new ArrayList<>();
        final List<KSQueryParameter> nonValidate = new ArrayList<>();

        // Positions 0 to 8 match the template's nine placeholders, with workspace and table given
        // twice, for DataSource and for FROM. Only the column section, algorithm name and settings
        // section skip name validation.
        validate.add(new KSQueryParameter(0, workspace));
        validate.add(new KSQueryParameter(1, ksModelName));
        nonValidate.add(new KSQueryParameter(2, ksModel.getColumnSectionBuilder().build().getQueryRepresentation()));
        nonValidate.add(new KSQueryParameter(3, ksModel.getModel()));
        nonValidate.add(new KSQueryParameter(4, ksModel.getSettingsSectionBuilder().build().getQueryRepresentation()));
        validate.add(new KSQueryParameter(5, workspace));
        validate.add(new KSQueryParameter(6, ksDataName));
        validate.add(new KSQueryParameter(7, workspace));
        validate.add(new KSQueryParameter(8, ksDataName));

        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_CREATE_MODEL,
                        validate, nonValidate, KSWorkspaceQuery.ValidationType.STORAGE_NAME
                )
        );
    }

    /**
     * @see KSEngineModelClient#alterModelSettings(String, KSModel)
     */
    @Override
    public void alterModelSettings(final String ksModelToEdit, final KSModel ksModel)
            throws KSEngineWorkspaceException {
        // Only the settings section of ksModel is used; its column section is ignored, as the
        // interface states.
        ValidationUtilV2.requireNonNull(ksModel, "modelType");

        ensureModelExists(ksModelToEdit);

        final List<KSQueryParameter> validate = new ArrayList<>();
        final List<KSQueryParameter> nonValidate = new ArrayList<>();

        validate.add(new KSQueryParameter(0, workspace));
        validate.add(new KSQueryParameter(1, ksModelToEdit));
        // The generated settings text is inserted verbatim after the model name.
        nonValidate.add(new KSQueryParameter(2, ksModel.getSettingsSectionBuilder().build().getQueryRepresentation()));

        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_ALTER_MODEL,
                        validate, nonValidate, KSWorkspaceQuery.ValidationType.STORAGE_NAME
                )
        );
    }

    /**
     * @see KSEngineModelClient#trainModelOnData(String, String)
     */
    @Override
    public void trainModelOnData(final String ksModelName, final String ksDataName)
            throws KSEngineWorkspaceException {
        // Both names are checked before the active columns are fetched; getActiveModelColumns
        // checks the model a second time.
        ensureDataExists(ksDataName);
        ensureModelExists(ksModelName);

        // Joiner for the columns to select
        final StringJoiner joiner = new StringJoiner("], [", "[", "]");
        // Example: active columns a and b give "[a], [b]"; with no active columns the joiner
        // yields "[]", its prefix plus suffix.
        getActiveModelColumns(ksModelName).forEach(joiner::add);

        final List<KSQueryParameter> validate = new ArrayList<>();
        final List<KSQueryParameter> nonValidate = new ArrayList<>();

        validate.add(new KSQueryParameter(0, workspace));
        validate.add(new KSQueryParameter(1, ksModelName));
        // The bracketed list skips storage-name validation; the names at positions 0, 1, 3 and 4
        // are validated.
        nonValidate.add(new KSQueryParameter(2, joiner.toString()));
        validate.add(new KSQueryParameter(3, workspace));
        validate.add(new KSQueryParameter(4, ksDataName));

        WorkspaceTools.awaitResult(
                new KSWorkspaceQuery(
                        QUERY_TRAIN_MODEL,
                        validate, nonValidate, KSWorkspaceQuery.ValidationType.STORAGE_NAME
                )
        );
    }

    /**
     * @see KSEngineModelClient#getRendererSchema(String)
     */
    @Override
    public String getRendererSchema(final String ksModelName)
            throws KSEngineWorkspaceException {
        ensureModelExists(ksModelName);

        // A null cell becomes an empty string, so this method never returns null.
        return Optional.ofNullable(WorkspaceTools.getOnlyCellStringValue(
                WorkspaceTools.getTable(
                        new KSWorkspaceQuery(QUERY_RENDER_SCHEMA, workspace, ksModelName)))).orElse("");
    }

    /**
     * @see KSEngineModelClient#getModelSettings(String)
     */
    @Override
    public Map<String, String> getModelSettings(final String ksModel)
            throws KSEngineWorkspaceException {
        ensureModelExists(ksModel);
        final Table table = WorkspaceTools.getTable(
                new KSWorkspaceQuery(
                        QUERY_MODEL_SETTINGS,
                        workspace, ksModel
                )
        );

        // Names and values come from the same rows and are paired by position; a repeated
        // parameter name keeps the last value read.
        final List<String> paramList = WorkspaceTools.getCategoricalColumnAsList(table, PARAMETER_NAME);
        final List<String> valueList = WorkspaceTools.getCategoricalColumnAsList(table, PARAMETER_VALUE);
        final Map<String, String> paramMap = new HashMap<>();
        for (int i = 0; i < paramList.size(); i++) {
            paramMap.put(paramList.get(i), valueList.get(i));
        }
        return paramMap;
    }

    /**
     * @see KSEngineModelClient#getModelColumnInformation(String)
     */
    @Override
    public Table getModelColumnInformation(final String ksModel)
            throws KSEngineWorkspaceException {
        ensureModelExists(ksModel);
        // Returns the query result table as is, with every column that the variables schema
        // reports.
        return WorkspaceTools.getTable(
                new KSWorkspaceQuery(
                        QUERY_MODEL_COLUMNS_ALL,
                        workspace, ksModel
                )
        );
    }

    /**
     * @see KSEngineModelClient#getActiveModelColumns(String)
     */
    @Override
    public List<String> getActiveModelColumns(final String ksModel) throws KSEngineWorkspaceException {
        ensureModelExists(ksModel);
        // Selects only each variable's name and active flag, a narrower form of the
        // getModelColumnInformation query.
        final Table table = WorkspaceTools.getTable(
                new KSWorkspaceQuery(
                        QUERY_MODEL_COLUMNS_ACTIVE,
                        workspace, ksModel
                )
        );

        final List<String> colNames = WorkspaceTools.getCategoricalColumnAsList(table, COLUMN_NAME);
        // Boolean.parseBoolean accepts only "true" in any letter case, so any other value, or
        // null, marks the column inactive.
        final List<String> active = WorkspaceTools.getCategoricalColumnAsList(table, INSERT_ACTIVE);

        final List<String> activeColumns = new ArrayList<>();
        // The index keeps each name aligned with the flag from its own row, and the result keeps
        // the row order.
        IntStream.range(0, colNames.size()).forEach((i) -> {
            if (Boolean.parseBoolean(active.get(i))) {
                activeColumns.add(colNames.get(i));
            }
        });
        return activeColumns;
    }

    /**
     * Throws KSEngineWorkspaceModelNotFoundException carrying the workspace and model name when
     * the model client reports no such model.
     */
    private void ensureModelExists(final String model) throws KSEngineWorkspaceException {
        if (!modelClient.doesModelExist(model)) {
            throw new KSEngineWorkspaceModelNotFoundException(KSEngineClients.MODEL_DOES_NOT_EXIST, workspace, model);
        }
    }

    /**
     * Throws KSEngineWorkspaceDataNotFoundException carrying the workspace and table name when the
     * data client reports no such table.
     */
    private void ensureDataExists(final String data) throws KSEngineWorkspaceException {
        if (!dataClient.doesDataExist(data)) {
            throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
        }
    }

}
