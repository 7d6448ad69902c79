/*
 * Describes a split over an attribute with any grouping except CONTINUOUS, as labelled groups.
 * Each Group holds a list of CountedValue pairs, and each pair joins a TreeNode value with an int
 * count. The type, total and split name live in the base class, and the group lists are stored as
 * passed.
 */
package com.lanveto.ks_engine.parser.splitedit;

import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.tree.TreeNode;

import java.util.Collections;
import java.util.List;

public final class KSNonContinuousSplitEdit extends KSSplitEdit {

	private final List<Group> groups;

	public static class CountedValue {
		private final TreeNode.Value value;
		private final int count;

		private CountedValue() {
			this.value = null;
			this.count = 0;
		}

		public CountedValue(TreeNode.Value value, int count) {
			this.value = value;
			this.count = count;
		}

		public TreeNode.Value getValue() {
			return value;
		}

		public int getCount() {
			return count;
		}
	}

	public static class Group {
		private final String label;
		private final List<KSNonContinuousSplitEdit.CountedValue> values;

		private Group() {
			
			this.label = null;
			this.values = Collections.emptyList();
		}

		public Group(String label, List<KSNonContinuousSplitEdit.CountedValue> values) {
			this.label = label;
			this.values = values;
		}

		public String getLabel() {
			return label;
		}

		public List<KSNonContinuousSplitEdit.CountedValue> getValues() {
			return values;
		}

	}

	/**
	 * Private, so only reflection or this class can reach it. Groups start empty, and the implicit
	 * base constructor sets type UNORDERED, total 0 and a null split name.
	 */
	private KSNonContinuousSplitEdit() {
		
		this.groups = Collections.emptyList();
	}

	public KSNonContinuousSplitEdit(KSAttribute.Grouping type, int total, String splitName, List<Group> groups) {
		super(type, total, splitName);
		this.groups = groups;
		// The check comes after assignment, but the exception means no instance escapes. Any other
		// Grouping value passes, including null, since null == CONTINUOUS is false.
		if(type == KSAttribute.Grouping.CONTINUOUS) {
			throw new IllegalArgumentException("Continuous type not allowed for non-continuous slit edit");
		}
	}

	public List<KSNonContinuousSplitEdit.Group> getGroups() {
		return groups;
	}

}
