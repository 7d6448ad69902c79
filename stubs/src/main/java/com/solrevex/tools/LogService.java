/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.util.logging.Logger;

/**
 * The studio's logging service: one root logger.
 */
public final class LogService {

	private static final Logger ROOT = Logger.getLogger("com.solrevex");

	private LogService() {
	}

	public static Logger getRoot() {
		return ROOT;
	}
}
