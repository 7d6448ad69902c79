package com.lanveto.ks_engine.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataAlreadyExistsException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.models.KSTreeModel;
import com.lanveto.ks_engine.models.KSTreeModelSettingsQuerySectionBuilder.KSSettingsType;
import com.lanveto.ks_engine.parser.KSEngineParsers;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.TreeNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A tree model built from a workspace table through {@link KSEngineModelClient}, against the stand-in KS engine.
 */
class KSEngineModelClientTest {

	@Test
	void buildsATreeModelFromWorkspaceData() throws Exception {
		TreeData.workspace("treeBuild");
		TreeData.createModel("treeBuild");
		KSEngineModelClient models = KSEngineClients.newModelClient("treeBuild");
		models.alterModelSettings("m", new KSTreeModel(KSTreeModel.newColumnSectionBuilder(),
				KSTreeModel.newSettingsBuilder().setSettingsType(KSSettingsType.ALTER).setGrowAutomaticMaxDepth(2)));
		models.trainModelOnData("m", "data");

		Map<String, String> settings = models.getModelSettings("m");
		assertEquals("2", settings.get("GrowAutomaticMaxDepth"));
		assertEquals("EntropyVariance", settings.get("Measure"));
		assertEquals(List.of("Age", "Sex", "Target"), models.getActiveModelColumns("m"));
		assertEquals(List.of("ordered", "unordered", "unordered"), WorkspaceTools.getCategoricalColumnAsList(
				models.getModelColumnInformation("m"), "GROUPING"));
		Map<Integer, KSAttribute> schema = KSEngineParsers.parseSchemaRender(models.getRendererSchema("m"));
		assertEquals("Age", schema.get(1).getName());
		assertEquals(KSAttribute.Display.RANGE, schema.get(1).getDisplay());
		assertEquals(KSAttribute.State.DEPENDENT, schema.get(3).getState());

		// grown two levels deep: the root splits on Age, the young ones again on Sex
		KSDecisionTree tree = KSEngineParsers.parseDecisionTree(KSEngineClients.newTreeModelClient("treeBuild")
				.getTreeRenderNodes("m", KSTreeModel.newNodeRenderBuilder().showOnlyActiveSplit(true)));
		assertEquals(List.of("x.1/1", "x.1/1.2/1", "x.1/1.2/2", "x.1/2", "x.1/3", "x.1/3.2/1", "x.1/3.2/2"),
				tree.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
		assertEquals(14, tree.getChildren().get(0).getTotal());
	}

	@Test
	void refusesHarmlessMistakes() throws Exception {
		TreeData.workspace("treeMistakes");
		KSEngineTreeModelClient trees = KSEngineClients.newTreeModelClient("treeMistakes");
		assertThrows(KSEngineWorkspaceInvalidNameException.class, () -> trees.setSplit("m", "y", "1"));

		KSEngineWorkspaceDataClient data = KSEngineClients.newWorkspaceDataClient("treeMistakes");
		assertEquals("Data new name already exists", assertThrows(KSEngineWorkspaceDataAlreadyExistsException.class,
				() -> data.renameData("data", "data")).getMessage());
	}
}
