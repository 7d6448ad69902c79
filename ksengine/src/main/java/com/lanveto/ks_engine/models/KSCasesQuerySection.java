package com.lanveto.ks_engine.models;

/**
 * The QueryBuilder section for a case model type.
 */
public final class KSCasesQuerySection implements KSModelQuerySection {

	private final String queryRepresentation;

	/**
	 * Package-private, so only classes in this package can create one; the string is returned
	 * exactly as given.
	 */
	KSCasesQuerySection(String queryRepresentation) {
		this.queryRepresentation = queryRepresentation;
	}

	@Override
	public String getQueryRepresentation() {
		return queryRepresentation;
	}
}
