/*
 * Represents an edge between two tree nodes, keyed by parent and child ids. It carries the
 * branch's values either as a list or as ranges, two frequency lists and a label. The range list
 * is created once and only grows, while the other lists stay null until set and are stored as
 * passed.
 */
package com.lanveto.ks_engine.parser.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeEdge extends TreeElement {

	private final List<Range> branchValueRange = new ArrayList<>();

	private final String parentId;
	private String childId;

	private List<TreeNode.Value> branchValueList;

	private List<Frequency>	branchFrequenciesList;
	private List<Frequency>	branchFrequenciesRange;
	private String branchLabel;

	/**
	 * The inherited id is built here from both ids, so parent "n1" and child "n2" give "n1_n2". A
	 * later setChildId changes childId but leaves this id unchanged.
	 */
	public TreeEdge(String parentId, String childId) {
		super(String.format("%s_%s", parentId, childId));
		this.parentId = parentId;
		this.childId = childId;
	}
	
	public List<Frequency> getBranchFrequenciesRange() {
		return branchFrequenciesRange;
	}

	public void setBranchFrequenciesRange(List<Frequency> branchFrequenciesRange) {
		this.branchFrequenciesRange = branchFrequenciesRange;
	}

	public List<Frequency> getBranchFrequenciesList() {
		return branchFrequenciesList;
	}

	public void setBranchFrequenciesList(List<Frequency> branchFrequenciesList) {
		this.branchFrequenciesList = branchFrequenciesList;
	}

	public String getParentId() {
		return parentId;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public List<TreeNode.Value> getBranchValueList() {
		return branchValueList;
	}

	/**
	 * Returns the live internal list, so any change a caller makes alters this edge.
	 */
	public List<Range> getBranchValueRange() {
		return branchValueRange;
	}

	public void setBranchValueList(List<TreeNode.Value> values) {
		this.branchValueList = values;
	}

	/**
	 * A null argument is ignored. Otherwise the ranges are appended, so repeated calls accumulate
	 * rather than replace.
	 */
	public void addBranchValueRange(List<Range> ranges) {
		if(ranges != null) {
			this.branchValueRange.addAll(ranges);	
		}
	}

	public String getBranchLabel() {
		return branchLabel;
	}

	public void setBranchLabel(String branchLabel) {
		this.branchLabel = branchLabel;
	}

	@Override
	public String toString() {
		return "TreeEdge{" + "parentId=" + parentId + ", childId=" + childId + ", branchValueList=" + branchValueList + ", branchValueRange=" + branchValueRange + ", branchFrequenciesList="
			+ branchFrequenciesList + ", branchFrequenciesRange=" + branchFrequenciesRange + ", branchLabel=" + branchLabel + ", id=" + id + '}';
	}
}
