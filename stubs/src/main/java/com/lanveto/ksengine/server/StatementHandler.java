/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * it answers the statements that the KS engine bridge sends, computed from what it was sent and stores.
 */
package com.lanveto.ksengine.server;

import java.io.IOException;
import java.nio.file.Path;

/**
 * One family of statements of the stand-in KS engine.
 */
public interface StatementHandler {

	/**
	 * @param statement
	 * 		one statement line as the client sent it
	 * @param location
	 * 		the folder that holds the workspaces (the login's {@code Mining Location})
	 * @return the answer, or {@code null} when the statement is not of this handler's shapes
	 */
	Answer handle(String statement, Path location) throws IOException;
}
