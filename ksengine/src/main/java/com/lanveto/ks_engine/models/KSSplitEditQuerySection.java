package com.lanveto.ks_engine.models;

/**
 * The QueryBuilder section that defines a split edit.
 */
public final class KSSplitEditQuerySection implements KSModelQuerySection {

	private final String queryRepresentation;

	/**
	 * Package-private, so only classes in this package can create one; the string is returned
	 * exactly as given.
	 */
	KSSplitEditQuerySection(String queryRepresentation) {
		this.queryRepresentation = queryRepresentation;
	}

	@Override
	public String getQueryRepresentation() {
		return queryRepresentation;
	}
}
