package com.lanveto.ks_engine.bridge.exception;

import com.lanveto.ks_engine.query.KSError;
import com.solrevex.tools.ValidationUtilV2;

/**
 * Query exception that represents an error that should be returned by the engine
 * 
 * 
 */
public class KSEngineQueryResultException extends KSEngineQueryException {

	/**
	 * Kept so handlers can read the structured error, not just its text.
	 */
	private final KSError error;

	public KSEngineQueryResultException(KSError error) {
		// The null check sits inside super(...) because no statement may precede it.
		super(ValidationUtilV2.requireNonNull(error, "error").getErrorAsString());
		this.error = error;
	}

	public KSError getError() {
		return error;
	}

}
