/*
 * Immutable base for split edits that holds the grouping type, a total and a split name. Its
 * constructors are package-private, so only classes in this package can extend it.
 */
package com.lanveto.ks_engine.parser.splitedit;

import com.lanveto.ks_engine.parser.schema.KSAttribute;

public abstract class KSSplitEdit {

	private final KSAttribute.Grouping type;
	private final int total;
	private final String splitName;

	/**
	 * Supplies the defaults picked up by the subclasses' private no-argument constructors.
	 */
	KSSplitEdit() {
		type = KSAttribute.Grouping.UNORDERED; 
		total = 0; 
		splitName = null; 
	}

	KSSplitEdit(KSAttribute.Grouping type, int total, String splitName) {
		this.type = type;
		this.total = total;
		this.splitName = splitName;
	}

	public KSAttribute.Grouping getType() {
		return type;
	}

	public int getTotal() {
		return total;
	}

	public String getSplitName() {
		return splitName;
	}



}
