package com.lanveto.ks_engine.parser;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSSplitEdit;
import com.lanveto.ks_engine.parser.tree.Frequency;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.Range;
import com.lanveto.ks_engine.parser.tree.TreeEdge;
import com.lanveto.ks_engine.parser.tree.TreeNode;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;
import com.solrevex.tools.container.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * This class offers methods for constructing a {@link KSSplitEdit} object from the decision tree of a ks_engine_dt_1
 * doc.
 *
 */
class KSEngineSplitEditParser {
    private final String doc;

    /**
     * Instantiates a parser for the given {@code doc}.
     *
     * @param doc
     *         the string containing the document
     */
    KSEngineSplitEditParser(String doc) {
        this.doc = ValidationUtilV2.requireNonNull(doc, "doc");
    }

    /**
     * Extract the split edit from the decision tree of a ks_engine_dt_1 doc.
     *
     * @return the {@link KSSplitEdit} object from the doc
     * @throws KSEngineParserException
     *         if there is an error during the parsing
     */
    KSSplitEdit extractSplitEdit() throws KSEngineParserException {
        Matcher m = KSEngineTools.KS_EDIT_SPLIT_PATTERN.matcher(doc);
        if (!m.find()) {
            throw new KSEngineParserException("Invalid document, does not contain split IV and groupingType");
        }
        String ivName = m.group(1);
        String groupingType = m.group(2);
        KSAttribute.Grouping grouping;
        try {
            grouping = KSAttribute.Grouping.valueOf(groupingType.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            LogService.getRoot().log(Level.SEVERE, String.format("Unknown grouping: %s", groupingType));
            grouping = KSAttribute.Grouping.UNORDERED;
        }
        KSDecisionTree tree = KSEngineParsers.parseDecisionTree(doc, false);
        if (grouping == KSAttribute.Grouping.CONTINUOUS) {
            return extractContinuousSplitEdit(ivName, tree, doc);
        } else {
            return extractNonContinuousSplitEdit(tree, grouping, ivName);
        }
    }

    /**
     * Extract a split edit from a continuous data type
     *
     * @param ivName
     *         the name of the independed variable used for the split
     * @param tree
     *         the {@link KSDecisionTree} created from the xml
     * @param doc
     *         the doc
     * @return {@link KSSplitEdit} the split edit created
     * @throws KSEngineParserException
     *         if there is an exception during the parsing
     */
    private static KSContinuousSplitEdit extractContinuousSplitEdit(String ivName,
                                                                    KSDecisionTree tree, String doc) throws KSEngineParserException {
        Matcher m = KSEngineTools.KS_EDIT_SPLIT_TYPE_PATTERN.matcher(doc);
        if (!m.find()) {
            throw new KSEngineParserException("Invalid document, does not contain value type");
        }
        String contentType = m.group(1);

        // handle all edges of the tree (branches)
        List<KSContinuousSplitEdit.SplitRange> ranges = new ArrayList<>();
        for (TreeEdge edge : tree.getEdges()) {
            List<Range> branchValueRange = edge.getBranchValueRange();
            boolean missing = false;
            String from = null;
            String to = null;
            for (Range range : branchValueRange) {
                List<Pair<String, String>> rangePairs = range.getRanges();
                if (rangePairs.size() == 1) {
                    if ("missing".equals(rangePairs.get(0).getFirst())) {
                        missing = true;
                    }
                } else if (rangePairs.size() == 2) {
                    from = rangePairs.get(0).getSecond();
                    to = rangePairs.get(1).getSecond();
                }
            }
            if (missing && to == null && from == null) {
                ranges.add(null);
            } else {
                // add range
                ranges.add(new KSContinuousSplitEdit.SplitRange(from, to, missing));
            }
        }
        return new KSContinuousSplitEdit(tree.getRootNode().getTotal(), ivName, contentType, ranges);
    }


    /**
     * Extract a unordered/ordered (non continuous) {@link KSSplitEdit} from the given tree
     *
     * @param tree
     *         the tree of the decision of which the split edit is built from
     * @param groupingType
     *         the grouping type of the split edit (i.e. unordered or ordered)
     * @return {@link KSSplitEdit} object created from doc
     */
    private static KSNonContinuousSplitEdit extractNonContinuousSplitEdit(KSDecisionTree tree,
                                                                          KSAttribute.Grouping groupingType,
                                                                          String splitName) {
        List<KSNonContinuousSplitEdit.Group> groups = new ArrayList<>();
        // for every edge of the tree find the corresponding values of the categories
        for (TreeEdge edge : tree.getEdges()) {
            // do mapping between label and edge
            List<TreeNode.Value> branchValueList = edge.getBranchValueList();
            List<Frequency> branchFrequenciesList = edge.getBranchFrequenciesList();
            List<KSNonContinuousSplitEdit.CountedValue> values = new ArrayList<>(branchValueList.size());
            int index = 0;
            for (TreeNode.Value value : branchValueList) {
                // the frequency from the decision tree
                int frequency = Integer.parseInt(branchFrequenciesList.get(index).getUnweighted());
                values.add(new KSNonContinuousSplitEdit.CountedValue(value, frequency));
                index++;
            }
            // label for group
            KSNonContinuousSplitEdit.Group group = new KSNonContinuousSplitEdit.Group(edge.getBranchLabel(), values);
            groups.add(group);
        }
        return new KSNonContinuousSplitEdit(groupingType, tree.getRootNode().getTotal(), splitName, groups);
    }
}
