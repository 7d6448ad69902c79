package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.models.KSCasesQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeModelToWhereQuerySectionBuilder;

import java.util.List;

/**
 * KS engine workspace clients for performing statistical operations on data.
 */
public interface KSEngineDataStatisticsClient {

    /**
     * Gets the names of the columns in the supplied table.
     *
     * @param data The table to query
     * @return Column names in the data.
     * @throws KSEngineWorkspaceException if data can not be found, or internal errors with bridge communication.
     */
    List<String> getColumnNames(final String data)
            throws KSEngineWorkspaceException;

    /**
     * Gets the cardinality and datatypes for all columns of a table
     *
     * @param data The name of the table to query from.
     * @return Cardinality and datatype information for the supplied data.
     * @throws KSEngineWorkspaceException if data can not be found, or internal errors with bridge communication.
     */
    List<ColumnCardinality> getCardinalityForColumns(final String data)
            throws KSEngineWorkspaceException;

    /**
     * Gets the count of values in each group of the supplied data.
     *
     * @param data  Name of the table to count on.
     * @param cases A {@link KSCasesQuerySectionBuilder} to build the `CASE` statement.
     * @param where A {@link KSTreeModelToWhereQuerySectionBuilder} to build the `WHERE` statement.
     * @return A list of counts, one per group.
     * @throws KSEngineWorkspaceException if data can not be found, or internal errors with bridge communication.
     */
    List<Integer> getCounts(final String data, final KSCasesQuerySectionBuilder cases,
                            final KSTreeModelToWhereQuerySectionBuilder where)
            throws KSEngineWorkspaceException;
}
