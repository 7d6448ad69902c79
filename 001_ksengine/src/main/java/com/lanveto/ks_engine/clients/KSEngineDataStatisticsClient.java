package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.dto.ColumnCardinality;

import java.util.List;

/**
 * Client for viewing statistical data of data objects within the Machine Learning engine. To obtain a client use {@link KSEngineClients#newDataStatisticsClient(String)}.
 */
public interface KSEngineDataStatisticsClient
{

	/**
	 * Gets names of all columns that are available in the provided data object within the workspace of this client.
	 *
	 * @param data The data object to obtain column names for.
	 * @return A list with all the column names of the provided data object within the workspace of this client.
	 * @throws KSEngineWorkspaceException If the provided workspace object name does not fulfill the specification for valid workspace objects names.
	 * @throws com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException If the data object does not exist.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#validateStorageName(String)
	 */
	List<String> getColumnNames(String data) throws KSEngineWorkspaceException;


	/**
	 * Gets cardinality information for all columns of the provided data object. It contains the column name, its cardinality and its type.
	 *
	 * @param data The data object to obtain column cardinalities for.
	 * @return A list with {@link ColumnCardinality} objects that contain the respective cardinality information for the column they represent.
	 * @throws KSEngineWorkspaceException If the provided workspace object name does not fulfill the specification for valid workspace objects names.
	 * @throws com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException If the data object does not exist.
	 * @see com.lanveto.ks_engine.util.KSEngineTools#validateStorageName(String)
	 */
	List<ColumnCardinality> getCardinalityForColumns(String data) throws KSEngineWorkspaceException;

}
