package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.KSEngineBridge;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryProcessingException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryResultException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.query.KSQuery;
import com.lanveto.ks_engine.query.KSResult;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.Dictionary;
import com.solrevex.belt.reader.CategoricalReader;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * General purpose utility methods for querying a workspace
 */
enum WorkspaceTools {;

	/** The name of the columns of the single cell returned by the single-value workspace queries */
	private static final String DEFAULT_COLUMN_NAME = "__1__";

	/**
	 * Gets the string value from the first (and only) cell of the {@link Table}
	 *
	 * @throws KSEngineWorkspaceException if there is trouble getting the column, like trying to get the column with the wrong type,
	 * 										or if the table has no rows
	 */
	static String getOnlyCellStringValue(Table table) throws KSEngineWorkspaceException {
		Column col = table.column(DEFAULT_COLUMN_NAME);
		if (col == null) {
			throw new KSEngineWorkspaceException(String.format("Column %s does not exist!", DEFAULT_COLUMN_NAME));
		}
		if(col.type().category() != Column.Category.CATEGORICAL) {
			throw new KSEngineWorkspaceException(String.format("Column %s is not categorical but %s!", DEFAULT_COLUMN_NAME, col.type().category()));
		}
		ObjectReader<String> reader = Readers.objectReader(col, String.class);
		if (!reader.hasRemaining()) {
			throw new KSEngineWorkspaceException("No rows returned, cannot extract cell!");
		}
        return reader.read();
	}

	/**
	 * Get the values of the given categorical column of the {@link Table} as list of Strings.
	 * The KS Engine only supports character columns containing surrounded in square brackets and will return a String like "[something]".
	 * The returned strings will have the square brackets removed.
	 *
	 * @param table
	 * 		table to get column data from
	 * @param colName
	 * 		name of the column to read
	 * @throws KSEngineWorkspaceException if there is trouble getting the column, like a missing column or a column with the wrong type
	 */
	static List<String> getCategoricalColumnAsList(Table table, String colName) throws KSEngineWorkspaceException {
		List<String> resultList = new ArrayList<>();

		Column col = table.column(colName);
		if (col == null) {
			throw new KSEngineWorkspaceException(String.format("Column %s does not exist!", colName));
		}
		if(col.type().category() != Column.Category.CATEGORICAL) {
			throw new KSEngineWorkspaceException(String.format("Column %s is not categorical but %s!", colName, col.type().category()));
		}

		Dictionary dictionary = col.getDictionary();

		CategoricalReader colReader = Readers.categoricalReader(col);

		while (colReader.hasRemaining()) {
			resultList.add(KSEngineTools.stripSquareBrackets(dictionary.get(colReader.read())));
		}

		return resultList;
	}

	/**
	 * Get the values of the given numeric column of the {@link Table} as list of Doubles.
	 *
	 * @param table
	 * 		table to get column data from
	 * @param colName
	 * 		name of the column to read
	 * @throws KSEngineWorkspaceException if there is trouble getting the column, like a missing column or a column with the wrong type
	 */
	static List<Double> getNumericColumnAsList(Table table, String colName) throws KSEngineWorkspaceException {
		List<Double> resultList = new ArrayList<>();

		Column col = table.column(colName);
		if (col == null) {
			throw new KSEngineWorkspaceException(String.format("Column %s does not exist!", colName));
		}
		if(col.type().category() != Column.Category.NUMERIC) {
			throw new KSEngineWorkspaceException(String.format("Column %s is not numeric but %s!", colName, col.type().category()));
		}
		NumericReader colReader = Readers.numericReader(col);

		while (colReader.hasRemaining()) {
			resultList.add(colReader.read());
		}

		return resultList;
	}

	/**
	 * Collect result of calling a workspace operation and wrap checked exceptions in {@link KSEngineWorkspaceException}s.
	 * Waits at most 60 seconds for the result.
	 *
	 * @param query
	 *         workspace query to get call
	 * @return the query Result which is not closed
	 * @throws KSEngineWorkspaceException
	 *         if the workspace query returned an error for some reason, failed, or got interrupted
	 */
	static KSResult awaitResult(KSQuery query) throws KSEngineWorkspaceException {
		try {
			return KSEngineBridge.INSTANCE.submitQuery(query).get(60, TimeUnit.SECONDS);
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new KSEngineWorkspaceException("Workspace query was interrupted", e);
		} catch(Exception e) {
			if (e.getCause() instanceof KSEngineQueryResultException) {
				KSEngineQueryResultException resultException = (KSEngineQueryResultException) e.getCause();
				throw new KSEngineWorkspaceException(resultException.getError().getErrorAsString());
			} else if (e.getCause() instanceof KSEngineQueryProcessingException) {
				KSEngineQueryProcessingException processingException = (KSEngineQueryProcessingException) e.getCause();
				Throwable rootCause = processingException.getCause();
				throw new KSEngineWorkspaceException("Workspace query failed: " + rootCause.getMessage(), rootCause);
			} else {
				throw new KSEngineWorkspaceException("Workspace query failed: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Collect result of calling a workspace read operation and wrap checked exceptions in {@link KSEngineWorkspaceException}s.
	 * <p>
	 * Use this method when the read operation results should be returned as a {@link Table}.
	 *
	 * @param query
	 *         workspace query to get call
	 * @return the table result of the KS engine read operation
	 * @throws KSEngineWorkspaceException
	 *         if the workspace query returned an error for some reason, failed, or got interrupted, or if no table is returned
	 */
	static Table getTable(KSQuery query) throws KSEngineWorkspaceException {
		// Get a table result from KS Engine. Throws KSEngineWorkspaceException for interruption and errors.
		Table tableResult = awaitResult(query).getResultAsTable();
		if(tableResult == null) {
			throw new KSEngineWorkspaceException("No data table returned by KS engine for workspace query");
		}
		return tableResult;
	}
}
