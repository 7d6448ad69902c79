package com.lanveto.ks_engine.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.models.KSTreeModel;
import com.lanveto.ks_engine.models.KSTreeModelToWhereQuerySectionBuilder;
import com.lanveto.ks_engine.parser.KSEngineParsers;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit.SplitRange;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit.CountedValue;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit.Group;
import com.lanveto.ks_engine.parser.splitreport.KSSplit;
import com.lanveto.ks_engine.parser.splitreport.KSSplitReport;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.TreeNode;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Reading and editing a grown tree through {@link KSEngineTreeModelClient}, against the stand-in KS engine.
 */
class KSEngineTreeModelClientTest {

	private KSEngineTreeModelClient trees;

	@Test
	void readsAndEditsTheTree() throws Exception {
		TreeData.workspace("treeEdits");
		TreeData.createModel("treeEdits");
		trees = KSEngineClients.newTreeModelClient("treeEdits");
		KSEngineModelClient models = KSEngineClients.newModelClient("treeEdits");
		models.trainModelOnData("m", "data");
		String render = trees.getTreeRenderNodes("m", KSTreeModel.newNodeRenderBuilder());
		String schema = models.getRendererSchema("m");

		KSDecisionTree tree = KSEngineParsers.parseDecisionTree(render);
		assertEquals(40, tree.getRootNode().getTotal());
		assertEquals("[x.1/1 14, x.1/2 20, x.1/3 6]", nodes(tree));
		KSSplitReport report = KSEngineParsers.parseSplitReport(render, schema, KSTreeMeasure.ENTROPY_VARIANCE);
		assertEquals(List.of("Age", "Sex"), report.getAvailableSplits().stream().map(KSSplit::getColumnName)
				.collect(Collectors.toList()));
		assertEquals("([Age]>=20 AND [Age]<52)", KSTreeModel.newNodeToWhereBuilder().withTree(tree)
				.withSchema(KSEngineParsers.parseSchemaRender(schema)).withNodeID("x.1/1").build()
				.getQueryRepresentation());

		models.beginTransaction("m");
		trees.setSplit("m", "x", report.getAvailableSplits().get(1).getColumnID());
		assertEquals("[x.2/1 20, x.2/2 20]", nodes(activeTree()));
		trees.trainPartialModelOnData("m", "data", "x.2/2", false);
		assertEquals("[x.2/1 20, x.2/2 20, x.2/2.1/1 7, x.2/2.1/2 10, x.2/2.1/3 3]", nodes(activeTree()));
		trees.removeChildNodes("m", "x.2/2");
		assertEquals("[x.2/1 20, x.2/2 20]", nodes(activeTree()));
		trees.editSplit("m", "data", "x", KSTreeModel.newSplitEditSectionBuilder(new KSContinuousSplitEdit(40, "Age",
				"real", List.of(new SplitRange("20", "40", true), new SplitRange("40", "96", false)))));
		assertEquals("[x.1/1 15, x.1/2 25]", nodes(activeTree()));
		models.rollbackTransaction("m");
		assertEquals(render, trees.getTreeRenderNodes("m", KSTreeModel.newNodeRenderBuilder()));
	}

	@Test
	void growsTheLeavesBelowANode() throws Exception {
		TreeData.workspace("treeLeaves");
		TreeData.createModel("treeLeaves");
		trees = KSEngineClients.newTreeModelClient("treeLeaves");
		KSEngineClients.newModelClient("treeLeaves").trainModelOnData("m", "data");
		trees.trainPartialModelOnData("m", "data", "x", true);
		assertEquals("[x.1/1 14, x.1/1.2/1 7, x.1/1.2/2 7, x.1/2 20, x.1/3 6, x.1/3.2/1 3, x.1/3.2/2 3]",
				nodes(activeTree()));
	}

	@Test
	void growsAContinuousTargetAndGroupsValuesInASplitEdit() throws Exception {
		TreeData.workspace("treeRules");
		trees = KSEngineClients.newTreeModelClient("treeRules");
		KSEngineModelClient models = KSEngineClients.newModelClient("treeRules");
		TreeData.createModel("treeRules", "Age");
		models.trainModelOnData("m", "data");
		KSTreeModelToWhereQuerySectionBuilder where = KSTreeModel.newNodeToWhereBuilder()
				.withSchema(KSEngineParsers.parseSchemaRender(models.getRendererSchema("m")));
		assertEquals("[Age] IS NOT null", where.build().getQueryRepresentation());
		assertEquals(TreeNode.NodeType.CONTINUOUS, activeTree().getRootNode().getType());
		assertEquals(34, activeTree().getRootNode().getTotal());

		models.beginWindowTransaction("m");
		trees.editSplit("m", "data", "x", KSTreeModel.newSplitEditSectionBuilder(new KSNonContinuousSplitEdit(
				KSAttribute.Grouping.UNORDERED, 34, "Sex", List.of(new Group("known", List.of(value("F", "string"),
						value("M", "string"))), new Group("unknown", List.of(value("Missing", "missing")))))));
		models.commitTransaction("m");
		KSDecisionTree tree = activeTree();
		assertEquals("[x.2/1 34, x.2/2 0]", nodes(tree));
		assertEquals("([Sex] IN ('F', 'M')) AND [Age] IS NOT null", where.withTree(tree).withNodeID("x.2/1").build()
				.getQueryRepresentation());
		assertEquals("([Sex] IS NULL) AND [Age] IS NOT null", where.withNodeID("x.2/2").build()
				.getQueryRepresentation());
	}

	private static CountedValue value(String value, String type) {
		return new CountedValue(new TreeNode.Value(value, type, value), 0);
	}

	private KSDecisionTree activeTree() throws Exception {
		return KSEngineParsers.parseDecisionTree(trees.getTreeRenderNodes("m",
				KSTreeModel.newNodeRenderBuilder().showOnlyActiveSplit(true)));
	}

	private static String nodes(KSDecisionTree tree) {
		return tree.getChildren().stream().map(node -> node.getId() + " " + node.getTotal()).collect(Collectors.toList())
				.toString();
	}
}
