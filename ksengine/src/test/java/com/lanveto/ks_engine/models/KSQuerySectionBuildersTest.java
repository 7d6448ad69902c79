package com.lanveto.ks_engine.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.parser.KSEngineParsers;
import com.lanveto.ks_engine.parser.KSEngineParsersTest;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit.SplitRange;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.TreeNode;
import com.solrevex.belt.column.Column;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The query sections that the builders of {@link KSTreeModel} write.
 */
class KSQuerySectionBuildersTest {

    private static final String GENERIC = "SIGNIFICANCE 0.05 MAX BRANCHES 0 BREAK true ";

    /** A tree split on Sex (variable 2): f, m or missing, and the rest; below m a split on Age (variable 1). */
    private static final String SEX_TREE = "<node node-id=\"x\"><node-outcome/><split IV=\"2\">"
            + "<node node-id=\"x.1\"><node-outcome/><branch-values type=\"list\"><value type=\"string\">o'k</value>"
            + "</branch-values></node>"
            + "<node node-id=\"x.2\"><node-outcome/><branch-values type=\"list\"><value type=\"string\">m</value>"
            + "<value type=\"missing\">Missing</value></branch-values><split IV=\"1\"><node node-id=\"x.2.1\">"
            + "<node-outcome/><branch-values type=\"range\"><value type=\"real\"><closed>-Infinity</closed>"
            + "<open>40</open></value></branch-values></node></split></node>"
            + "<node node-id=\"x.3\"><node-outcome/><branch-values type=\"list\"><value type=\"other\">Other</value>"
            + "</branch-values></node></split></node>";

    private static String where(KSDecisionTree tree, Map<Integer, KSAttribute> schema, String nodeID)
            throws KSEngineWorkspaceInvalidNameException {
        KSTreeModelToWhereQuerySection section = KSTreeModel.newNodeToWhereBuilder().withTree(tree).withSchema(schema)
                .withNodeID(nodeID).build();
        return section.getQueryRepresentation();
    }

    private static KSContinuousSplitEdit ageSplit(SplitRange... ranges) {
        return new KSContinuousSplitEdit(10, "Age", "real", Arrays.asList(ranges));
    }

    private static KSNonContinuousSplitEdit.CountedValue counted(String type, String value) {
        return new KSNonContinuousSplitEdit.CountedValue(new TreeNode.Value(null, type, value), 1);
    }

    @Test
    void columnSectionOfCreateMiningModel() throws Exception {
        String section = KSTreeModel.newColumnSectionBuilder()
                .addColumn(new ColumnCardinality("Age", 100, Column.TypeId.REAL), false, null)
                .addColumn(new ColumnCardinality("[Sex]", 2, Column.TypeId.NOMINAL), false, null)
                .addColumn(new ColumnCardinality("Target", 2, Column.TypeId.NOMINAL), true, null)
                .build().getQueryRepresentation();

        assertEquals("[Age] " + GENERIC + "DISCRETIZED (THRESHOLDS, 10) SET null AS float FORMAT '' DISPLAY Range "
                + "CONTINUOUS, [Sex] " + GENERIC + "DISCRETIZED (THRESHOLDS, 2) SET null AS null DISPLAY Present, "
                + "[Target] PREDICT", section);
    }

    @Test
    void columnKindFollowsTypeCardinalityAndSettings() throws Exception {
        KSTreeModelSettings settings = new KSTreeModelSettings();
        settings.setPValue(0.1);
        settings.setContinuousMaxIntervals(4);
        settings.setContinuousIntervalType(KSTreeModelSettings.IntervalType.DYNAMIC);
        settings.setContinuousFormatType(KSTreeModelSettings.FormatType.PERCENT);
        settings.setOrdinalFormatType(KSTreeModelSettings.FormatType.SCIENTIFIC);
        settings.setMinCardinalityForContinuous(20);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String section = KSTreeModel.newColumnSectionBuilder(settings)
                    .addColumn(new ColumnCardinality("Score", 5, Column.TypeId.INTEGER_53_BIT), false, null)
                    .addColumn(new ColumnCardinality("At", 30, Column.TypeId.DATE_TIME), false, null)
                    .addColumn(new ColumnCardinality("Note", 300, Column.TypeId.TEXT), false, new KSTreeModelSettings())
                    .build().getQueryRepresentation();

            // numbers keep their decimal point, whatever the locale
            assertEquals("[Score] SIGNIFICANCE 0.1 MAX BRANCHES 0 BREAK true DISPLAY Range SET null AS float FORMAT 'E' "
                    + "ORDERED, [At] SIGNIFICANCE 0.1 MAX BRANCHES 0 BREAK true DISCRETIZED (AUTOMATIC, 4) SET null AS "
                    + "float FORMAT '0.00%' DISPLAY Range CONTINUOUS, [Note] " + GENERIC + "DISCRETIZED (THRESHOLDS, 50) "
                    + "SET null AS null DISPLAY Present", section);
        } finally {
            Locale.setDefault(locale);
        }
        assertThrows(KSEngineWorkspaceInvalidNameException.class, () -> KSTreeModel.newColumnSectionBuilder()
                .addColumn(new ColumnCardinality("it's", 2, Column.TypeId.NOMINAL), false, null));
        assertThrows(IllegalArgumentException.class, () -> settings.setContinuousMaxIntervals(0));
    }

    @Test
    void settingsSectionsOfCreateAndAlter() {
        assertEquals("MultiTree=false,Algorithm='KnowledgeSEEKER',Measure='EntropyVariance',ClusterMethod='Cluster',"
                        + "BisectionSamples='10',DiscreteFilterThreshold='0.01',ContinuousFilterThreshold='0.01',"
                        + "UserBonferroniAdjustment='1',GrowAutomaticStopSize='3',MinWeight='1',GrowAutomaticMaxDepth='1',"
                        + "AllowConsecutiveSplits='true',KeepRootSplits='0',AsPercent='true',BonferroniMethod='Kass',"
                        + "BreakApartThresholdFactor='0.98'",
                KSTreeModel.newSettingsBuilder().build().getQueryRepresentation());

        String alter = KSTreeModel.newSettingsBuilder()
                .setSettingsType(KSTreeModelSettingsQuerySectionBuilder.KSSettingsType.ALTER)
                .setGrowAutomaticStopSize(2.5).setKeepRootSplits(true).setKeepSubSplits(true)
                .setGrowAutomaticMaxDepth(4).build().getQueryRepresentation();

        assertEquals("define parameter Algorithm = 'KnowledgeSEEKER', define parameter GrowAutomaticStopSize = 2.5, "
                + "define parameter MinWeight = 1, define parameter AsPercent = true, define parameter "
                + "AllowConsecutiveSplits = true, define parameter GrowAutomaticMaxDepth = 4, define parameter "
                + "KeepSplitTable = 0, define parameter KeepRootSplits = 1, define parameter KeepSubSplits = 1, define "
                + "parameter PreserveSplits = true, define parameter ValidationHoldback = 0, define parameter MultiTree "
                + "= false, define parameter PruneRequest = false", alter);
    }

    @Test
    void nodeRenderFlags() throws Exception {
        assertEquals(":@!%x", KSTreeModel.newNodeRenderBuilder().build().getQueryRepresentation());
        assertEquals("=x.1/2", KSTreeModel.newNodeRenderBuilder().includeNodeId(false).limitDepth(1)
                .showOnlyActiveSplit(true).setNodeAsRoot("x.1/2").build().getQueryRepresentation());

        assertEquals(":@!%x", KSTreeModel.newNodeRenderBuilder().limitDepth(3).limitDepth(-2).setNodeAsRoot(null)
                .build().getQueryRepresentation());
        assertThrows(KSEngineWorkspaceInvalidNameException.class,
                () -> KSTreeModel.newNodeRenderBuilder().setNodeAsRoot("x'--"));
    }

    @Test
    void whereClauseOfTreeNode() throws Exception {
        KSDecisionTree tree = KSEngineParsers.parseDecisionTree(KSEngineParsersTest.TREE);
        Map<Integer, KSAttribute> schema = KSEngineParsers.parseSchemaRender(KSEngineParsersTest.SCHEMA);

        assertEquals("([Age] IS null OR [Age]>=40 AND [Age]<=80)", where(tree, schema, "x.2"));
        assertEquals("([Age]>=20 AND [Age]<40)", where(tree, schema, "x.1"));
        assertEquals("", where(tree, schema, "x"));
    }

    @Test
    void whereClauseRules() throws Exception {
        KSDecisionTree tree = KSEngineParsers.parseDecisionTree(SEX_TREE);
        Map<Integer, KSAttribute> schema = KSEngineParsers.parseSchemaRender(KSEngineParsersTest.SCHEMA);
        // lists, quotes doubled, missing values, "other" as the rest of its siblings, a path of two edges
        assertEquals("([Sex] = 'o''k')", where(tree, schema, "x.1"));
        assertEquals("([Sex] IS NOT NULL AND [Sex] NOT IN ('o''k', 'm'))", where(tree, schema, "x.3"));
        assertEquals("([Age]>=-{inf} AND [Age]<40) AND ([Sex] IS NULL OR [Sex] = 'm')", where(tree, schema, "x.2.1"));
        // "other" beside a branch of the missing values alone, and a range branch of one date-time value
        KSDecisionTree missingAndOther = KSEngineParsers.parseDecisionTree("<node node-id=\"x\"><node-outcome/>"
                + "<split IV=\"2\"><node node-id=\"x.1\"><node-outcome/><branch-values type=\"list\">"
                + "<value type=\"missing\">Missing</value></branch-values><split IV=\"1\"><node node-id=\"x.1.1\">"
                + "<node-outcome/><branch-values type=\"range\"><value type=\"datetime\">2024-01-01 10:00:00</value>"
                + "</branch-values></node></split></node><node node-id=\"x.2\"><node-outcome/><branch-values type=\"list\">"
                + "<value type=\"other\">Other</value></branch-values></node></split></node>");
        assertEquals("([Sex] IS NOT NULL)", where(missingAndOther, schema, "x.2"));
        assertEquals("([Age]={2024-01-01 10:00:00}) AND ([Sex] IS NULL)", where(missingAndOther, schema, "x.1.1"));

        // a continuous target leaves out its missing values
        Map<Integer, KSAttribute> continuous = KSEngineParsers.parseSchemaRender("<input>"
                + KSEngineParsersTest.attribute(1, "Age", "independent", "range", "continuous")
                + KSEngineParsersTest.attribute(2, "Sex", "independent", "present", "unordered")
                + KSEngineParsersTest.attribute(3, "Income", "dependent", "range", "continuous") + "</input>");
        assertEquals("[Income] IS NOT null", where(null, continuous, "x"));
        assertEquals("([Sex] = 'o''k') AND [Income] IS NOT null", where(tree, continuous, "x.1"));

        Map<Integer, KSAttribute> noTarget = Map.of(1, schema.get(1));
        assertThrows(IllegalStateException.class, () -> where(tree, null, "x.1"));
        assertThrows(IllegalStateException.class, () -> where(null, schema, "x.1"));
        assertThrows(IllegalStateException.class, () -> where(tree, schema, "x.9"));
        assertThrows(IllegalStateException.class, () -> where(tree, noTarget, "x"));
        assertThrows(IllegalArgumentException.class, () -> where(tree, Map.of(3, schema.get(3)), "x.1"));
        assertThrows(KSEngineWorkspaceInvalidNameException.class, () -> where(tree, schema, "y"));
    }

    @Test
    void casesSectionOfContinuousSplit() {
        String cases = KSTreeModel.newCasesSectionBuilder()
                .withContinuousSplit(ageSplit(new SplitRange("20", "40", false), new SplitRange("40", "80", true)))
                .build().getQueryRepresentation();

        assertEquals("WHEN ([Age]>=20 AND [Age]<40) THEN 0 WHEN (([Age]>=40 AND [Age]<=80) OR [Age] IS null) THEN 1 "
                + "ELSE 2", cases);
    }

    @Test
    void casesSectionRules() {
        String cases = KSTreeModel.newCasesSectionBuilder()
                .withContinuousSplit(ageSplit(new SplitRange("-Infinity", "2024-01-01 10:00:00", false),
                        new SplitRange("2024-01-01 10:00:00", "Infinity", false), null))
                .build().getQueryRepresentation();

        assertEquals("WHEN ([Age]>=-{Inf} AND [Age]<{2024-01-01 10:00:00}) THEN 0 WHEN ([Age]>={2024-01-01 10:00:00} "
                + "AND [Age]<{Inf}) THEN 1 WHEN ([Age] IS null) THEN 2 ELSE 3", cases);
        assertThrows(IllegalStateException.class, () -> KSTreeModel.newCasesSectionBuilder().build());
    }

    @Test
    void splitEditDocuments() {
        String continuous = KSTreeModel.newSplitEditSectionBuilder(ageSplit(new SplitRange("20", "40", false),
                new SplitRange("40", "80", true), null)).build().getQueryRepresentation();
        assertEquals("<?xml version=\"1.0\"?><node forced=\"true\" preserve=\"true\"><split IV=\"Age\">"
                + "<node><branch-values><value type=\"real\"><closed>20</closed><open>40</open></value>"
                + "</branch-values></node><node><branch-values><value type=\"missing\">Missing</value>"
                + "<value type=\"real\"><closed>40</closed><open>80</open></value></branch-values></node>"
                + "<node><branch-values><value type=\"missing\">Missing</value></branch-values></node></split></node>",
                continuous);

        KSNonContinuousSplitEdit list = new KSNonContinuousSplitEdit(KSAttribute.Grouping.UNORDERED, 10, "Sex<1>",
                List.of(new KSNonContinuousSplitEdit.Group("f & x", List.of(counted("string", "[f]"))),
                        new KSNonContinuousSplitEdit.Group(null, List.of(counted(" string ", "m"),
                                counted("missing", "Missing")))));
        assertEquals("<?xml version=\"1.0\"?><node forced=\"true\" preserve=\"true\"><split IV=\"Sex&lt;1&gt;\">"
                + "<node><branch-values label=\"f &amp; x\"><value type=\"string\">&#x5B;f&#x5D;</value>"
                + "</branch-values></node><node><branch-values><value type=\"string\">m</value>"
                + "<value type=\"missing\">Missing</value></branch-values></node></split></node>",
                KSTreeModel.newSplitEditSectionBuilder(list).build().getQueryRepresentation());
    }

    @Test
    void splitEditWithAnUnknownValueTypeIsRefused() {
        KSNonContinuousSplitEdit list = new KSNonContinuousSplitEdit(KSAttribute.Grouping.ORDERED, 1, "Sex",
                List.of(new KSNonContinuousSplitEdit.Group("g", List.of(counted("text", "f")))));
        assertThrows(IllegalArgumentException.class, () -> KSTreeModel.newSplitEditSectionBuilder(list).build());
    }
}
