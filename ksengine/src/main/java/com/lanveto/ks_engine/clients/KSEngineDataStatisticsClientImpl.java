/*
 * Answers statistical questions about one table in a workspace by filling query templates, running
 * them through WorkspaceTools and unpacking the returned Table column by column. Every public
 * method first asks a workspace data client whether the table exists, so a missing table fails
 * with KSEngineWorkspaceDataNotFoundException before any statistics query is sent. Lists read from
 * one result are combined by position.
 */
package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.models.KSCasesQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeModelToWhereQuerySectionBuilder;
import com.lanveto.ks_engine.query.KSQueryParameter;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.table.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class KSEngineDataStatisticsClientImpl implements KSEngineDataStatisticsClient {

    /**
     * Workspace name as received by the constructor, inserted into every query template.
     */
    private final String workspace;
    /**
     * Used only by ensureDataExists.
     */
    private final KSEngineWorkspaceDataClient dataClient;

    /// Result column names of the queries
    private static final String COLUMN_NAME = "COLUMN_NAME";
    /**
     * Results are read by these names, so they must match the columns selected in the OPENSCHEMA
     * templates below.
     */
    private static final String COLUMN_CARDINALITY = "COLUMN_CARDINALITY";
    private static final String COLUMN_TYPE = "DATA_TYPE";

    // Note: missing is hardcoded here.
    private static final String QUERY_GET_COLUMN_CARDINALITY = "SELECT COLUMN_NAME, COLUMN_CARDINALITY, DATA_TYPE from OPENSCHEMA('columns', '[%s]', missing, '%s')";
    private static final String QUERY_GET_COLUMN_NAMES = "SELECT COLUMN_NAME from OPENSCHEMA('columns', '[%s]', missing, '%s')";

    private static final String COLUMN_NAME_COUNT = "Count";
    private static final String COLUMN_NAME_INDEX = "Index";
    /**
     * Filled with the CASE body, workspace, table and WHERE condition in that order;
     * KSQueryParameter positions 0 to 3 follow this order.
     */
    private static final String QUERY_RANGE_COUNTS = "SELECT CASE %s END AS [Index], cast(sum(1) as double) AS [Count] from TABLE [%s].[%s] GROUP BY [Index] WHERE %s";
    /**
     * Variant without WHERE, used when the tree filter builds to an empty string, so only
     * positions 0 to 2 are filled.
     */
    private static final String QUERY_RANGE_COUNTS_ROOT = "SELECT CASE %s END AS [Index], cast(sum(1) as double) AS [Count] from TABLE [%s].[%s] GROUP BY [Index]";


    /**
     * Creates a new statistics client for the supplied workspace. Creates a {@link KSEngineWorkspaceDataClient} for
     * precondition checks during specific queries.
     *
     * @param workspace Name of the workspace to connect to.
     * @throws KSEngineWorkspaceInvalidNameException if the workspace has an invalid name.
     */
    KSEngineDataStatisticsClientImpl(final String workspace) throws KSEngineWorkspaceInvalidNameException {
        this.workspace = workspace;
        // Goes through the factory, so the name is validated again and an invalid one makes this
        // constructor throw.
        this.dataClient = KSEngineClients.newWorkspaceDataClient(workspace);
    }

    /**
     * @see KSEngineDataStatisticsClient#getColumnNames(String)
     */
    @Override
    public List<String> getColumnNames(final String data) throws KSEngineWorkspaceException {
        ensureDataExists(data);
        return WorkspaceTools.getCategoricalColumnAsList(
                WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_COLUMN_NAMES, workspace, data)),
                COLUMN_NAME);
    }

    /**
     * @see KSEngineDataStatisticsClient#getCounts(String, KSCasesQuerySectionBuilder,
     * KSTreeModelToWhereQuerySectionBuilder)
     */
    @Override
    public List<Integer> getCounts(final String data, final KSCasesQuerySectionBuilder cases,
                                   final KSTreeModelToWhereQuerySectionBuilder where)
            throws KSEngineWorkspaceException {
        ensureDataExists(data);

        // Workspace and table names go into the list validated under STORAGE_NAME; the generated
        // CASE and WHERE sections go into the non-validated list.
        final List<KSQueryParameter> validate = new ArrayList<>();
        final List<KSQueryParameter> nonValidate = new ArrayList<>();

        // Kept as a string because its trailing ELSE value also sizes the result list below.
        final String casesSection = cases.build().getQueryRepresentation();
        nonValidate.add(new KSQueryParameter(0, casesSection));

        validate.add(new KSQueryParameter(1, workspace));
        validate.add(new KSQueryParameter(2, data));

        final String whereSection = where.build().getQueryRepresentation();

        final String query;
        // The root template has no fourth placeholder, so no parameter 3 is added for an empty
        // WHERE section.
        if (whereSection.isEmpty()) {
            query = QUERY_RANGE_COUNTS_ROOT;
        } else {
            query = QUERY_RANGE_COUNTS;
            nonValidate.add(new KSQueryParameter(3, whereSection));
        }

        final Table countResults = WorkspaceTools.getTable(
                new KSWorkspaceQuery(query, validate, nonValidate, KSWorkspaceQuery.ValidationType.STORAGE_NAME)
        );

        // the engine answers only the groups that hold rows: each count goes to its group's index, the last one ELSE's
        final List<Integer> counts = new ArrayList<>(
                Collections.nCopies(Integer.parseInt(StringUtils.substringAfterLast(casesSection, "ELSE ")) + 1, 0));
        // Example: a CASE ending in ELSE 2 gives three zero counts; rows with Index 0.0 and 2.0
        // and Count 5.0 and 3.0 fill [5, 0, 3], leaving group 1 at zero. If the text after the
        // last "ELSE " is not an integer, parseInt throws NumberFormatException.
        final List<Double> indices = WorkspaceTools.getNumericColumnAsList(countResults, COLUMN_NAME_INDEX);
        final List<Double> values = WorkspaceTools.getNumericColumnAsList(countResults, COLUMN_NAME_COUNT);
        for (int i = 0; i < indices.size(); i++) {
            // Doubles are truncated with intValue; an index above the ELSE value throws
            // IndexOutOfBoundsException.
            counts.set(indices.get(i).intValue(), values.get(i).intValue());
        }
        return counts;
    }

    /**
     * @see KSEngineDataStatisticsClient#getCardinalityForColumns(String)
     */
    @Override
    public List<ColumnCardinality> getCardinalityForColumns(final String data) throws KSEngineWorkspaceException {
        ensureDataExists(data);
        final Table table = WorkspaceTools.getTable(
                new KSWorkspaceQuery(
                        QUERY_GET_COLUMN_CARDINALITY,
                        workspace, data
                )
        );

        // Unpack the result into different columns and types.
        final List<String> nameList = WorkspaceTools.getCategoricalColumnAsList(table, COLUMN_NAME);
        final List<Double> cardinalityList = WorkspaceTools.getNumericColumnAsList(table, COLUMN_CARDINALITY);
        // DATA_TYPE arrives numeric and is truncated to the int code that getTypeIdForKSDBDataType
        // expects.
        final int[] typeArray = WorkspaceTools.getNumericColumnAsList(table, COLUMN_TYPE).stream()
                .mapToInt(Double::intValue).toArray();
        // The name list sets the loop length; cardinality and type are taken from the same row
        // index.
        try {
            final List<ColumnCardinality> resultList = new ArrayList<>();
            for (int i = 0; i < nameList.size(); i++) {
                resultList.add(
                        new ColumnCardinality(nameList.get(i), cardinalityList.get(i).intValue(),
                                KSEngineTools.getTypeIdForKSDBDataType(typeArray[i])));
            }
            return resultList;
        } catch (final IllegalArgumentException e) {
            // An IllegalArgumentException raised while building the entries is rethrown with only
            // its message, so callers see one checked exception type.
            throw new KSEngineWorkspaceException(e.getMessage());
        }
    }

    /**
     * Shared precondition of all public methods; the exception carries both the workspace and the
     * table name.
     */
    private void ensureDataExists(final String data) throws KSEngineWorkspaceException {
        if (!dataClient.doesDataExist(data)) {
            throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
        }
    }

}
