package com.lanveto.ks_engine.clients;

import com.solrevex.belt.table.Table;

import java.nio.file.Path;

/**
 * A writer Functional Interface that consume Table and a Path used to write a BELT Table to a local binary file.
 */
@FunctionalInterface
public interface TableWriter {

	/**
	 * Write BELT table
	 *
	 * @param table
	 * 		the table
	 * @param path
	 * 		the path
	 */
	void writeTable(Table table, Path path);
}
