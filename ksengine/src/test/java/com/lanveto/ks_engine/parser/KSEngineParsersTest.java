package com.lanveto.ks_engine.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitreport.KSSplit;
import com.lanveto.ks_engine.parser.splitreport.KSSplitReport;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.Range;
import com.lanveto.ks_engine.parser.tree.TreeEdge;
import com.lanveto.ks_engine.parser.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The engine's tree render, schema render and split-edit documents, parsed by {@link KSEngineParsers}.
 */
public class KSEngineParsersTest {

    private static String outcome(int total, String distribution) {
        return "<node-outcome DV=\"3\"><node-dist type=\"non-weighted\"><total>" + total + "</total>" + distribution
                + "</node-dist></node-outcome>";
    }

    /** NODERENDER of a tree split on Age (variable 1), with a second candidate split on Sex (variable 2). */
    public static final String TREE = "<node node-id=\"x\">"
            + outcome(10, "<discrete-dist><value name=\"yes\" type=\"string\">6</value>"
            + "<value name=\"no\" type=\"string\">4</value></discrete-dist>")
            + "<split IV=\"1\"><split-parameters><value name=\"ratio entropy\" type=\"real\">0.25</value>"
            + "<value name=\"log p-value\" type=\"real\">-3.5</value></split-parameters>"
            + "<node node-id=\"x.1\">" + outcome(4, "<discrete-dist><value name=\"yes\" type=\"string\">4</value>"
            + "</discrete-dist>")
            + "<branch-values type=\"range\"><value type=\"real\"><closed>20</closed><open>40</open></value>"
            + "</branch-values><branch-frequencies type=\"range\"><frequency unweighted=\"4\" weighted=\"4\"/>"
            + "</branch-frequencies></node>"
            + "<node node-id=\"x.2\">" + outcome(6, "<continuous-dist type=\"real\"><mean>1.5</mean></continuous-dist>")
            + "<branch-values type=\"range\"><value type=\"missing\">Missing</value><value type=\"real\">"
            + "<closed>40</closed><closed>80</closed></value></branch-values></node></split>"
            + "<split IV=\"2\"><split-parameters><value name=\"ratio entropy\" type=\"real\">0.5</value>"
            + "<value name=\"log p-value\" type=\"missing\">Missing</value></split-parameters></split></node>";

    /** SCHEMARENDER of the columns Age, Sex and the target. */
    public static final String SCHEMA = "<input>"
            + attribute(1, "Age", "independent", "range", "continuous")
            + attribute(2, "Sex", "independent", "present", "unordered")
            + attribute(3, "Target", "dependent", "present", "unordered") + "</input>";

    public static String attribute(int index, String name, String state, String display, String grouping) {
        return "<attribute index='" + index + "' name='" + name + "'><state>" + state + "</state><attribute-settings>"
                + "<display>" + display + "</display><grouping>" + grouping + "</grouping></attribute-settings>"
                + "</attribute>";
    }

    private static final String SPLIT_EDIT_ROOT = "<node node-id=\"x\">" + outcome(10, "") + "\n";

    private static List<String> rangeTexts(TreeEdge edge) {
        return edge.getBranchValueRange().stream().map(Range::getRanges)
                .map(pairs -> pairs.stream().map(p -> p.getFirst() + ":" + p.getSecond())
                        .collect(Collectors.joining(" ")))
                .collect(Collectors.toList());
    }

    @Test
    void treeRenderBecomesDecisionTree() throws Exception {
        KSDecisionTree tree = KSEngineParsers.parseDecisionTree(TREE);

        TreeNode root = tree.getRootNode();
        assertEquals("x", root.getId());
        assertEquals(10, root.getTotal());
        assertEquals(3, root.getDV());
        assertEquals("6", root.getDistribution().getValues()[0].getValue());
        assertEquals(List.of("x.1", "x.2"), new ArrayList<>(root.getDirectChildren()));
        assertFalse(root.getLeafNode());

        List<TreeNode> children = tree.getChildren();
        assertEquals(List.of("x.1", "x.2"), children.stream().map(TreeNode::getId).collect(Collectors.toList()));
        assertEquals(1, children.get(0).getIV());
        assertEquals(TreeNode.NodeType.CONTINUOUS, children.get(1).getType());
        assertEquals("mean", children.get(1).getDistribution().getValues()[0].getName());

        List<TreeEdge> edges = tree.getEdges();
        assertEquals("x", edges.get(1).getParentId());
        assertEquals("x.2", edges.get(1).getChildId());
        assertEquals(List.of("closed:20 open:40"), rangeTexts(edges.get(0)));
        assertEquals("4", edges.get(0).getBranchFrequenciesRange().get(0).getUnweighted());
        assertEquals(List.of("missing:Missing", "closed:40 closed:80"), rangeTexts(edges.get(1)));

        // a node configured from another has children of its own
        TreeNode copy = new TreeNode("y");
        copy.configureFrom(root);
        assertFalse(copy.getLeafNode());
        copy.addDirectChild("x.3");
        assertEquals(List.of("x.1", "x.2"), new ArrayList<>(root.getDirectChildren()));

        // a branch of the empty text
        KSDecisionTree emptyText = KSEngineParsers.parseDecisionTree("<node node-id=\"x\"><split IV=\"2\">"
                + "<node node-id=\"x.1\"><branch-values type=\"list\"><value type=\"string\"/></branch-values></node>"
                + "</split></node>");
        assertEquals("", emptyText.getEdges().get(0).getBranchValueList().get(0).getValue());
    }

    @Test
    void schemaRenderBecomesAttributes() throws Exception {
        Map<Integer, KSAttribute> schema = KSEngineParsers.parseSchemaRender(SCHEMA);

        assertEquals(3, schema.size());
        KSAttribute age = schema.get(1);
        assertEquals("Age", age.getName());
        assertEquals(KSAttribute.State.INDEPENDENT, age.getState());
        assertEquals(KSAttribute.Display.RANGE, age.getDisplay());
        assertEquals(KSAttribute.Grouping.CONTINUOUS, age.getGrouping());
        assertEquals(KSAttribute.State.DEPENDENT, schema.get(3).getState());
        assertEquals(KSAttribute.Display.PRESENT, schema.get(3).getDisplay());
        assertEquals(KSAttribute.Grouping.UNORDERED, schema.get(2).getGrouping());
    }

    @Test
    void splitReportRanksTheCandidateSplitsOfTreeAndSchema() throws Exception {
        KSSplitReport report = KSEngineParsers.parseSplitReport(TREE, SCHEMA, KSTreeMeasure.ENTROPY_VARIANCE);

        List<KSSplit> splits = report.getAvailableSplits();
        assertEquals(List.of("Sex", "Age"), splits.stream().map(KSSplit::getColumnName).collect(Collectors.toList()));
        assertEquals("2", splits.get(0).getColumnID());
        assertEquals(KSAttribute.Grouping.CONTINUOUS, splits.get(1).getGroupType());
        assertEquals(25.0, splits.get(1).getInfoValue(), 1e-9);
        assertEquals(2.0, report.getCalculatedRankForColumn("Age"));
        assertEquals(List.of("ratio entropy", "log p-value"), report.getReportFields());
        assertEquals(-3.5, report.getValueForReportField("Age", "log p-value"));
        assertNull(report.getRankInfoName());
    }

    @Test
    void splitReportRulesPerMeasure() throws Exception {
        KSSplitReport logP = KSEngineParsers.parseSplitReport(TREE, SCHEMA, KSTreeMeasure.UNADJUSTED_LOG_P_VALUE);
        // log p-values are reported negative and ranked by their size; a missing value is NaN
        assertEquals(3.5, logP.getRankInfoValue("Age"));
        assertTrue(Double.isNaN(logP.getRankInfoValue("Sex")));
        assertEquals("-log(p)", logP.getRankInfoName());
        // a column without a split and a measure without its field
        assertTrue(Double.isNaN(logP.getRankInfoValue("Target")));
        assertTrue(Double.isNaN(KSEngineParsers.parseSplitReport(TREE, SCHEMA, KSTreeMeasure.UNADJUSTED_P_VALUE)
                .getRankInfoValue("Age")));

        // a continuous target has its ratio reported as "ratio variance"
        String variance = "<node><split IV=\"1\"><split-parameters><value name=\"ratio variance\" type=\"real\">0.125"
                + "</value></split-parameters></split><split IV=\"one\"/></node>";
        KSSplitReport report = KSEngineParsers.parseSplitReport(variance, SCHEMA, KSTreeMeasure.GINI_VARIANCE);
        assertEquals(12.5, report.getRankInfoValue("Age"));
        // a split whose IV is not a variable number is left out
        assertEquals(1, report.getAvailableSplits().size());

        // a tree without splits, an empty render
        assertFalse(KSEngineParsers.parseSplitReport("<node node-id=\"x\"/>", SCHEMA, KSTreeMeasure.GINI_VARIANCE)
                .hasSplits());
        assertFalse(KSEngineParsers.parseSplitReport(" ", SCHEMA, KSTreeMeasure.GINI_VARIANCE).hasSplits());
        assertThrows(KSEngineParserException.class,
                () -> KSEngineParsers.parseSplitReport(TREE, "<input/>", KSTreeMeasure.GINI_VARIANCE));
        assertThrows(KSEngineParserException.class,
                () -> KSEngineParsers.parseSplitReport("<node><split", SCHEMA, KSTreeMeasure.GINI_VARIANCE));
    }

    @Test
    void continuousSplitEditDocumentBecomesSplitEdit() throws Exception {
        String doc = SPLIT_EDIT_ROOT + "<split IV=\"Age\" groupingType=\"continuous\">\n"
                + "<node node-id=\"x.1\"><branch-values type=\"range\"><value type=\"real\"><closed>20</closed>"
                + "<open>40</open></value></branch-values></node>"
                + "<node node-id=\"x.2\"><branch-values type=\"range\"><value type=\"missing\">Missing</value>"
                + "<value type=\"real\"><closed>40</closed><closed>80</closed></value></branch-values></node>"
                + "<node node-id=\"x.3\"><branch-values type=\"range\"><value type=\"missing\">Missing</value>"
                + "</branch-values></node></split></node>";

        KSContinuousSplitEdit edit = (KSContinuousSplitEdit) KSEngineParsers.parseSplitEdit(doc);

        assertEquals(KSAttribute.Grouping.CONTINUOUS, edit.getType());
        assertEquals("Age", edit.getSplitName());
        assertEquals(10, edit.getTotal());
        assertEquals("real", edit.getContentType());
        List<KSContinuousSplitEdit.SplitRange> ranges = edit.getRanges();
        assertEquals(3, ranges.size());
        assertEquals("20", ranges.get(0).getFrom());
        assertEquals("40", ranges.get(0).getTo());
        assertFalse(ranges.get(0).getContainsMissing());
        assertEquals("80", ranges.get(1).getTo());
        assertTrue(ranges.get(1).getContainsMissing());
        assertNull(ranges.get(2));
    }

    @Test
    void listSplitEditDocumentBecomesGroupsWithCounts() throws Exception {
        String doc = SPLIT_EDIT_ROOT + "<split IV=\"Sex\" groupingType=\"unordered\">\n"
                + "<node node-id=\"x.1\"><branch-values type=\"list\" label=\"female\"><value type=\"string\">f</value>"
                + "</branch-values><branch-frequencies type=\"list\"><frequency unweighted=\"6\" weighted=\"6\"/>"
                + "</branch-frequencies></node>"
                + "<node node-id=\"x.2\"><branch-values type=\"list\"><value type=\"string\">m</value>"
                + "<value type=\"missing\">Missing</value></branch-values><branch-frequencies type=\"list\">"
                + "<frequency unweighted=\"3\" weighted=\"3\"/><frequency unweighted=\"1\" weighted=\"1\"/>"
                + "</branch-frequencies></node></split></node>";

        KSNonContinuousSplitEdit edit = (KSNonContinuousSplitEdit) KSEngineParsers.parseSplitEdit(doc);

        assertEquals(KSAttribute.Grouping.UNORDERED, edit.getType());
        assertEquals("Sex", edit.getSplitName());
        List<KSNonContinuousSplitEdit.Group> groups = edit.getGroups();
        assertEquals("female", groups.get(0).getLabel());
        assertEquals("f", groups.get(0).getValues().get(0).getValue().getValue());
        assertEquals(6, groups.get(0).getValues().get(0).getCount());
        assertNull(groups.get(1).getLabel());
        assertEquals("missing", groups.get(1).getValues().get(1).getValue().getType());
        assertEquals(1, groups.get(1).getValues().get(1).getCount());
    }

    @Test
    void malformedDocumentsAndUnknownGroupings() throws Exception {
        assertThrows(KSEngineParserException.class, () -> KSEngineParsers.parseDecisionTree("<node><split>"));
        assertThrows(IllegalArgumentException.class, () -> KSEngineParsers.parseDecisionTree(""));
        assertThrows(KSEngineParserException.class, () -> KSEngineParsers.parseSchemaRender("<input>"));
        // a split edit needs the split line with IV and grouping, and a continuous one a value type
        assertThrows(KSEngineParserException.class, () -> KSEngineParsers.parseSplitEdit(TREE));
        assertThrows(KSEngineParserException.class, () -> KSEngineParsers.parseSplitEdit(SPLIT_EDIT_ROOT
                + "<split IV=\"Age\" groupingType=\"continuous\">\n<node><branch-values type=\"range\">"
                + "<value type=\"missing\">Missing</value></branch-values></node></split></node>"));
        // an unknown grouping counts as unordered, in the schema and in a split edit
        assertEquals(KSAttribute.Grouping.UNORDERED, KSEngineParsers.parseSchemaRender(
                "<input>" + attribute(1, "A", "dependent", "range", "subset") + "</input>").get(1).getGrouping());
        assertEquals(KSAttribute.Grouping.UNORDERED, KSEngineParsers.parseSplitEdit(SPLIT_EDIT_ROOT
                + "<split IV=\"Sex\" groupingType=\"subset\">\n</split></node>").getType());
    }
}
