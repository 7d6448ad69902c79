/*
 * Holds one parsed tree node: a total, a distribution of named, typed values, header and footer
 * text lines, two integer indices dv and iv, a node type that Jackson writes as a string, and the
 * ids of direct children in insertion order. The leaf flag starts true. Only addDirectChild and
 * configureFrom change it. configureFrom copies another node's settings but leaves header, footer
 * and headerModified as they were.
 */
package com.lanveto.ks_engine.parser.tree;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TreeNode extends TreeElement {

	public enum NodeType {

		DISCRETE("tabularNode"), CONTINUOUS("continuousNode");

		private final String type;

		NodeType(String type) {
			this.type = type;
		}

		@JsonValue
		public String getType() {
			return type;
		}

		@Override
		public String toString() {
			// super.toString() on an enum gives the constant name, so DISCRETE prints as
			// NodeType{type='tabularNode'} DISCRETE.
			return "NodeType{" + "type='" + type + '\'' + "} " + super.toString();
		}
	}

	public static class Value {
		private String name;
		private String type;
		private String value;

		public Value() {

		}

		public Value(String name, String type, String value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public String getName() {
			// getName and getType turn a null field into "", while getValue returns null as
			// stored.
			return name == null ? "" : name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type == null ? "" : type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "Value{" + "name='" + name + '\'' + ", type='" + type + '\'' + ", value='" + value + '\'' + '}';
		}
	}

	public static class Distribution {
		private String type;
		private Value[] values;

		public Distribution() {
		}

		/**
		 * The array reference is kept as given, and getValues returns that same array, so changes
		 * through either are shared.
		 */
		public Distribution(String type, Value[] values) {
			this.type = type;
			this.values = values;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Value[] getValues() {
			return values;
		}

		public void setValues(Value[] values) {
			this.values = values;
		}

		@Override
		public String toString() {
			return "Distribution{" + "type='" + type + '\'' + ", values=" + Arrays.toString(values) + '}';
		}
	}

	private int total;
	private Distribution distribution;
	/**
	 * Empty arrays, not null, so toString prints [] until a header or footer is set.
	 */
	private String[] nodeHeader = new String[0];
	private String[] nodeFooter = new String[0];
	private boolean leafNode = true;
	private boolean headerModified = false;
	/**
	 * Both indices default to -1 until set.
	 */
	private int dv = -1;
	private int iv = -1;
	private NodeType type = NodeType.DISCRETE;
	/**
	 * LinkedHashSet keeps child ids in insertion order and drops duplicates.
	 */
	private Set<String> directChildren = new LinkedHashSet<>(0);

	public TreeNode(String id) {
		super(id);
	}

	public void configureFrom(TreeNode node) {
		setTotal(node.getTotal());
		setDistribution(node.getDistribution());
		setDV(node.getDV());
		setIV(node.getIV());
		// The set is copied, so later addDirectChild calls here leave the source node's set
		// unchanged; the distribution, by contrast, is shared by reference.
		setDirectChildren(new LinkedHashSet<>(node.getDirectChildren()));
		// The leaf flag is recomputed from the copied children: an empty set means leaf.
		leafNode = directChildren.isEmpty();
		setType(node.getType());		
	}
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Distribution getDistribution() {
		return distribution;
	}

	public void setDistribution(Distribution distribution) {
		this.distribution = distribution;
	}

	public String[] getNodeHeader() {
		return nodeHeader;
	}

	public int getDV() {
		return dv;
	}

	public void setDV(int dv) {
		this.dv = dv;
	}

	public int getIV() {
		return iv;
	}

	public void setIV(int iv) {
		this.iv = iv;
	}

	public Set<String> getDirectChildren() {
		// Returns the live set; adding through it, or replacing it with setDirectChildren, does
		// not clear leafNode.
		return directChildren;
	}

	public void setDirectChildren(Set<String> directChildren) {
		this.directChildren = directChildren;
	}

	public void addDirectChild(String child) {
		// leafNode becomes false even when the id was already present.
		this.directChildren.add(child);
		this.leafNode = false;
	}

	public void setNodeHeader(String[] nodeHeader) {
		this.nodeHeader = nodeHeader;
	}

	public String[] getNodeFooter() {
		return nodeFooter;
	}

	public void setNodeFooter(String[] nodeFooter) {
		this.nodeFooter = nodeFooter;
	}

	public boolean getLeafNode() {
		return leafNode;
	}

	public NodeType getType() {
		return type;
	}

	public void setType(NodeType type) {
		this.type = type;
	}

	public boolean getHeaderModified() {
		return headerModified;
	}

	public void setHeaderModified(boolean headerModified) {
		this.headerModified = headerModified;
	}

	@Override
	public String toString() {
		return "TreeNode{" + "total=" + total + ", distribution=" + distribution + ", nodeHeader=" + Arrays.toString(nodeHeader) + ", nodeFooter=" + Arrays.toString(nodeFooter)
			+ ", headerModified=" + headerModified + ", leafNode=" + leafNode + ", dv=" + dv + ", iv=" + iv + ", type='" + type + "', directChildren=" + directChildren + "} "
			+ super.toString();
	}
}
