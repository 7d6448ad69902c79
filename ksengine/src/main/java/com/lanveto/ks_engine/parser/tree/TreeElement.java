package com.lanveto.ks_engine.parser.tree;

/**
 * Common base of the elements of a {@link KSDecisionTree}: its nodes and edges, each with an id.
 */
public abstract class TreeElement {

	protected final String id;

	protected TreeElement(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "TreeElement{" + "id='" + id + '\'' + '}';
	}
}
