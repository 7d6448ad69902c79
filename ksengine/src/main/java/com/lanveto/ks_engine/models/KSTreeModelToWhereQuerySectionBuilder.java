/*
 * Builds the text of a WHERE-style condition that selects the rows landing in one node of a
 * decision tree, from a schema keyed by integer and an optional tree. Callers set the schema, tree
 * and node ID through the with-methods and then call build. build walks edges from the node up to
 * the root ID "x" and turns each edge into a parenthesised condition, using rangeQuery or
 * listQuery, joined by AND. When the dependent attribute is continuous, build adds a not-null test
 * on it. Values pass through prepareValue or escapeForKS before they are appended.
 */
package com.lanveto.ks_engine.models;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.Range;
import com.lanveto.ks_engine.parser.tree.TreeEdge;
import com.lanveto.ks_engine.parser.tree.TreeNode;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.tools.container.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builder for KSModelQuerySection objects.
 * Supports creation of queries for rectangular data structures > KSAttribute schema
 * and tree node IDs > KSDecisionTree
 */
public final class KSTreeModelToWhereQuerySectionBuilder implements KSModelQuerySectionBuilder {

    private KSDecisionTree tree;
    private Map<Integer, KSAttribute> schema;
    /**
     * Defaults to the root ID "x", so build can run with only a schema and produce the root-level
     * condition without a tree.
     */
    private String nodeID = "x";

    KSTreeModelToWhereQuerySectionBuilder() {
        //NOP
    }

    public KSTreeModelToWhereQuerySectionBuilder withNodeID(String nodeID)
            throws KSEngineWorkspaceInvalidNameException {
        // Stores whatever checkNodeIDValidity returns; if it throws, the previously set ID stays
        // in place.
        this.nodeID = KSEngineTools.checkNodeIDValidity(nodeID);
        return this;
    }

    public KSTreeModelToWhereQuerySectionBuilder withTree(KSDecisionTree tree) {
        this.tree = tree;
        return this;
    }
    public KSTreeModelToWhereQuerySectionBuilder withSchema(Map<Integer, KSAttribute> schema) {
        this.schema = schema;
        return this;
    }

    @Override
    public KSTreeModelToWhereQuerySection build() {
        if (schema == null) {
            throw new IllegalStateException("schema must not be null");
        }

        KSAttribute dependent = getDependent(schema);

        // The root has no edges to walk, so its only possible condition is the not-null test on a
        // continuous dependent; otherwise the result is an empty string, and the tree is never
        // consulted.
        if ("x".equals(nodeID)) {
            if (dependent.getGrouping() == KSAttribute.Grouping.CONTINUOUS) {
                return new KSTreeModelToWhereQuerySection(getNotNull(dependent.getName()));
            } else {
                return new KSTreeModelToWhereQuerySection("");
            }
        } else if (tree == null) {
            throw new IllegalStateException("tree must not be null for non-root nodes");
        }

        List<TreeEdge> edgesOfInterest = new ArrayList<>();

        String idToCheck = nodeID;
        // Follows child-to-parent links, taking the first edge whose child matches, so the list
        // runs from the node upward; for edges x→B and B→C and node C, the list is [B→C, x→B] and
        // conditions appear in that order.
        while (!"x".equals(idToCheck)) {
            final String idFor = idToCheck;
            Optional<TreeEdge> first = tree.getEdges().stream()
                    .filter(e -> e.getChildId().equals(idFor))
                    .findFirst();
            if (first.isEmpty()) {
                // An ID with no incoming edge means the chain breaks before reaching "x".
                throw new IllegalStateException("Inconsistent tree");
            }
            TreeEdge treeEdge = first.get();
            edgesOfInterest.add(treeEdge);
            idToCheck = treeEdge.getParentId();
        }

        StringBuilder builder = new StringBuilder();

        int size = edgesOfInterest.size();
        int index = 0;
        for (TreeEdge treeEdge : edgesOfInterest) {
            builder.append("(");
            KSAttribute schemaForEdge = getSchemaForEdge(treeEdge);
            // Only attributes displayed as RANGE that have at least one range go through
            // rangeQuery; a RANGE attribute with an empty range list falls back to the value list.
            if (schemaForEdge.getDisplay() == KSAttribute.Display.RANGE && !treeEdge.getBranchValueRange().isEmpty()) {
                rangeQuery(treeEdge, schemaForEdge.getName(), builder);
            } else {
                listQuery(treeEdge, schemaForEdge.getName(), builder);
            }
            builder.append(")");
            // Puts AND only between parts, so two edges give "(A) AND (B)" with no trailing
            // connector.
            if (index < size - 1) {
                builder.append(" AND ");
            }
            index++;
        }

        // Appended after every edge condition, outside the parentheses.
        if (dependent.getGrouping() == KSAttribute.Grouping.CONTINUOUS) {
            builder.append(" AND ").append(getNotNull(dependent.getName()));
        }

        return new KSTreeModelToWhereQuerySection(builder.toString());
    }

    private String getNotNull(String name) {
        // The column name goes in square brackets, the same form used for every column reference
        // built here.
        return "[" + name + "] IS NOT null";
    }

    private KSAttribute getDependent(Map<Integer, KSAttribute> schema) {
        // If several attributes are DEPENDENT, the one picked is the first in the map's value
        // iteration order.
        Optional<KSAttribute> dependent = schema.values().stream()
                .filter(a -> a.getState().equals(KSAttribute.State.DEPENDENT))
                .findFirst();
        if (dependent.isEmpty()) {
            throw new IllegalStateException("schema without dependent");
        }
        return dependent.get();
    }

    private void rangeQuery(TreeEdge treeEdge, String name, StringBuilder builder) {
        List<Range> ranges = treeEdge.getBranchValueRange();
        int index = 0;
        for (Range range : ranges) {
            index++;
            // A single pair is a point: the tag "missing" yields IS null, any other tag an
            // equality on the pair's second element. Otherwise only pairs 0 and 1 are read, as
            // lower and upper bounds, and "closed" makes a bound inclusive; ("open","0") and
            // ("closed","5") on column a give [a]>0 AND [a]<=5.
            if (range.getRanges().size() == 1) {
                Pair<String, String> rangePair = range.getRanges().get(0);
                builder.append("[").append(name).append("]");
                if ("missing".equals(rangePair.getFirst())) {
                    builder.append(" IS null");
                } else {
                    builder.append("=").append(prepareValue(rangePair.getSecond()));
                }
            } else {
                Pair<String, String> rangeStart = range.getRanges().get(0);
                builder.append("[").append(name).append("]");
                builder.append("closed".equals(rangeStart.getFirst()) ? ">=" : ">");
                builder.append(prepareValue(rangeStart.getSecond()));
                builder.append(" AND ");
                Pair<String, String> rangeEnd = range.getRanges().get(1);
                builder.append("[").append(name).append("]");
                builder.append("closed".equals(rangeEnd.getFirst()) ? "<=" : "<");
                builder.append(prepareValue(rangeEnd.getSecond()));
            }
            // Joins the ranges of one edge with OR; the caller supplies the outer parentheses.
            if (index < ranges.size()) {
                builder.append(" OR ");
            }
        }
    }

    private String prepareValue(String value) {
        // "Infinity" is checked first, so "-Infinity" becomes "-{inf}" and is never brace-wrapped.
        // Values with neither marker are appended unquoted, as bare literals.
        if (value.contains("Infinity")) {
            value = value.replace("Infinity", "{inf}");
        } else if (value.contains(":")) {
            // typically a datetime. KS needs curlies
            value = "{" + value + "}";
        }

        return value;
    }

    private void listQuery(TreeEdge treeEdge, String name, StringBuilder builder) {
        List<TreeNode.Value> valueList = treeEdge.getBranchValueList();

        // Without an "other" entry, the edge matches exactly its listed values, with "missing"
        // entries turned into a null alternative; for values 'a' and missing on column c the
        // result is [c] IS NULL OR [c] = 'a'.
        boolean hasOther = valueList.stream().anyMatch(v -> v.getType().equals("other"));
        if (!hasOther) {
            List<String> nonMissingValues = valueList.stream()
                    .filter(v -> !v.getType().equals("missing"))
                    .map(TreeNode.Value::getValue)
                    .collect(Collectors.toList());
            boolean hasMissing = nonMissingValues.size() < valueList.size();
            if (hasMissing) {
                // An edge listing only missing values needs no value comparison at all.
                if (nonMissingValues.isEmpty()) {
                    builder.append("[").append(name).append("]").append(" IS NULL");
                    return;
                }

                builder.append("[").append(name).append("]");
                builder.append(" IS NULL OR ");
            }

            builder.append("[").append(name).append("]");
            // One value uses equality and several use IN, each quoted and escaped.
            if (nonMissingValues.size() == 1) {
                builder.append(" = ");
                builder.append("'").append(escapeForKS(nonMissingValues.get(0))).append("'");
            } else {
                builder.append(" IN (");
                for (int i = 0; i < nonMissingValues.size(); i++) {
                    builder.append("'").append(escapeForKS(nonMissingValues.get(i))).append("'");
                    if (i < nonMissingValues.size() - 1) {
                        builder.append(", ");
                    }
                }
                builder.append(")");
            }
        } else {
            // have other.
            // means: NOT IN all values which have the same parent (siblings), except the current edge
            String parentId = treeEdge.getParentId();
            // An "other" branch is defined as everything its siblings do not take; siblings are
            // edges with the same parent, excluding this edge object by identity.
            List<TreeEdge> siblings = tree.getEdges().stream()
                    .filter(e -> e.getParentId().equals(parentId) && e != treeEdge)
                    .collect(Collectors.toList());

            Set<String> otherValues = new HashSet<>();
            for (TreeEdge sibling : siblings) {
                List<String> siblingValues = sibling.getBranchValueList().stream()
                        .map(v -> v.getType().equals("missing") ? null :v.getValue())
                        .collect(Collectors.toList());
                otherValues.addAll(siblingValues);
            }

            // When a sibling takes the missing values, this branch must exclude nulls; if siblings
            // held only missing values, IS NOT NULL is the whole condition. Siblings 'a' and
            // missing give [c] IS NOT NULL AND [c] NOT IN ('a').
            boolean siblingsContainNull = otherValues.contains(null);
            if (siblingsContainNull) {
                builder.append("[").append(name).append("]");
                builder.append(" IS NOT NULL");
                otherValues.remove(null);
                if (otherValues.isEmpty()) {
                    return;
                }
                builder.append(" AND ");
            }

            builder.append("[").append(name).append("]");
            builder.append(" NOT IN (");
            int index = 0;
            // HashSet iteration means the order of values in the list is not fixed; duplicates
            // across siblings appear once.
            for (String value : otherValues) {
                builder.append("'").append(escapeForKS(value)).append("'");
                index++;
                if (index < otherValues.size()) {
                    builder.append(", ");
                }
            }
            builder.append(")");
        }
    }

    private String escapeForKS(String value) {
        // Doubles each single quote so the value can sit inside a single-quoted literal.
        return value.replace("'", "''");
    }

    private KSAttribute getSchemaForEdge(TreeEdge edge) {
        // find iv of the childNode of edge:
        // this is the "splitter" attribute of the edge
        String toSearch = edge.getChildId();

        // The split attribute of an edge is the IV of its child node, looked up among the tree's
        // children and then used as the schema key.
        Optional<TreeNode> first = tree.getChildren().stream()
                .filter(n -> n.getId().equals(toSearch))
                .findFirst();
        if (first.isEmpty()) {
            throw new IllegalStateException("Inconsistent tree");
        }
        TreeNode treeNode = first.get();

        int iv = treeNode.getIV();

        KSAttribute ksAttribute = schema.get(iv);
        // A missing key is reported as IllegalArgumentException, separate from the
        // IllegalStateException used when the tree itself is inconsistent.
        if (ksAttribute == null) {
            throw new IllegalArgumentException("Schema does not match tree");
        }
        return ksAttribute;
    }
}
