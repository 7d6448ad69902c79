package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Datastatistic client implementation.
 */
 final class KSEngineDataStatisticsClientImpl implements KSEngineDataStatisticsClient
{

	/** The workspace which this client is bound. */
	private final String workspace;

	/** Data client to perform checks against. */
	private final KSEngineWorkspaceDataClient dataClient;

	/** Constants used for getting the columns of the data objects. */
	private static final String COLUMN_NAME = "COLUMN_NAME";
	private static final String COLUMN_CARDINALITY = "COLUMN_CARDINALITY";
	private static final String COLUMN_TYPE = "DATA_TYPE";

	/** Queries for the column names of the data objects, with and without cardinality info */
	private static final String QUERY_GET_COLUMN_CARDINALITY =
			"SELECT COLUMN_NAME, COLUMN_CARDINALITY, DATA_TYPE from OPENSCHEMA('columns', '%s', missing, '%s')";
	private static final String QUERY_GET_COLUMN_NAMES = "SELECT COLUMN_NAME from OPENSCHEMA('columns', '%s', missing, '%s')";


	/**
	 * Constructor for new client instance.
	 *
	 * @param workspace The workspace which this client instance is bound.
	 * @throws KSEngineWorkspaceInvalidNameException If the provided workspace name does not fulfill the specification for valid storage objects names.
	 * @see KSEngineTools#validateStorageName(String)
	 */
	KSEngineDataStatisticsClientImpl(final String workspace) throws KSEngineWorkspaceInvalidNameException
	{
		this.workspace = workspace;
		this.dataClient = KSEngineClients.newWorkspaceDataClient(workspace);
	}


	@Override
	public List<String> getColumnNames(String data) throws KSEngineWorkspaceException {
		this.ensureDataExists(data);
		Table query = WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_COLUMN_NAMES, workspace, data));
		return WorkspaceTools.getCategoricalColumnAsList(query, COLUMN_NAME);
	}

	@Override
	public List<ColumnCardinality> getCardinalityForColumns(String data) throws KSEngineWorkspaceException {
		this.ensureDataExists(data);
		Table query = WorkspaceTools.getTable(new KSWorkspaceQuery(QUERY_GET_COLUMN_CARDINALITY, workspace, data));

		List<String> nameList = WorkspaceTools.getCategoricalColumnAsList(query, COLUMN_NAME);
		List<Double> cardinalityList = WorkspaceTools.getNumericColumnAsList(query, COLUMN_CARDINALITY);
		int[] typeArray = WorkspaceTools.getNumericColumnAsList(query, COLUMN_TYPE).stream().mapToInt(Double::intValue).toArray();
		try {
			List<ColumnCardinality> resultList = new ArrayList<>();
			for(int i = 0; i < nameList.size(); ++i) {
				resultList.add(new ColumnCardinality(nameList.get(i), cardinalityList.get(i).intValue(), KSEngineTools.getTypeIdForKSDBDataType(typeArray[i])));
			}
			return resultList;
		} catch(IllegalArgumentException e) {
			throw new KSEngineWorkspaceException(e.getMessage());
		}
	}

	/**
	 * Checks whether the specified data exists in the client's workspace.
	 *
	 * @param data The data to check existence for.
	 * @throws KSEngineWorkspaceException If the provided workspace object name does not fulfill the specification for valid workspace objects names.
	 * @throws KSEngineWorkspaceDataNotFoundException If the data does not exist.
	 */
	private void ensureDataExists(String data) throws KSEngineWorkspaceException
	{
		if (!dataClient.doesDataExist(data))
		{
			throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
		}
	}

}
