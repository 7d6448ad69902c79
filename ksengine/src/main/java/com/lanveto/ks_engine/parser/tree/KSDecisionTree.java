/*
 * Builds a decision tree from nodes and edges: the first non-null node added becomes the root,
 * later ones join a flat children list, and each edge holds only the parent's and child's ids. The
 * getters return the live lists, not copies, so callers can change them directly.
 */
package com.lanveto.ks_engine.parser.tree;

import java.util.ArrayList;
import java.util.List;

public class KSDecisionTree {

    private TreeNode rootNode;
    private final List<TreeNode> children ;
    private final List<TreeEdge> edges ;

    public KSDecisionTree() {
        this.children = new ArrayList<>();
        this.edges = new ArrayList<>();
    }

    public TreeNode getRootNode() {
        return rootNode;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public List<TreeEdge> getEdges() {
        return edges;
    }

    /**
     * Adds a node; the first added node becomes the root node, all further ones are children.
     */
    public void addChild(TreeNode node) {
        if (node == null) {
            return;
        }
        if (this.rootNode == null) {
            this.rootNode = node;
        } else {
            this.children.add(node);
        }
    }

    public void addEdge(TreeNode parent, TreeNode child) {
        // A null parent or child throws NullPointerException here; the nodes need not have been
        // added first.
        this.edges.add(new TreeEdge(parent.getId(), child.getId()));
    }

    @Override
    public String toString() {
        return "DecisionTree{" +
                "rootNode=" + rootNode +
                ", children=" + children +
                ", edges=" + edges +
                '}';
    }
}
