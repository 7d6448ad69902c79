package com.lanveto.ks_engine.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanveto.ks_engine.models.KSCasesQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeModel;
import com.lanveto.ks_engine.parser.KSEngineParsers;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit.SplitRange;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The statistics of a workspace table through {@link KSEngineDataStatisticsClient}, against the stand-in KS engine.
 */
class KSEngineDataStatisticsClientTest {

	@Test
	void countsTheData() throws Exception {
		TreeData.workspace("treeStatistics");
		KSEngineDataStatisticsClient statistics = KSEngineClients.newDataStatisticsClient("treeStatistics");
		assertEquals(List.of("Age", "Sex", "Target"), statistics.getColumnNames("data"));
		assertEquals("[Age 34 REAL, Sex 2 NOMINAL, Target 2 NOMINAL]", statistics.getCardinalityForColumns("data")
				.stream().map(column -> column.getColumnName() + " " + column.getCardinality() + " "
						+ column.getColumnType().name()).collect(Collectors.toList()).toString());

		TreeData.createModel("treeStatistics");
		KSEngineModelClient models = KSEngineClients.newModelClient("treeStatistics");
		models.trainModelOnData("m", "data");
		KSCasesQuerySectionBuilder ranges = KSTreeModel.newCasesSectionBuilder().withContinuousSplit(
				new KSContinuousSplitEdit(40, "Age", "real", List.of(new SplitRange("20", "40", false),
						new SplitRange("40", "80", true))));
		var where = KSTreeModel.newNodeToWhereBuilder()
				.withSchema(KSEngineParsers.parseSchemaRender(models.getRendererSchema("m")))
				.withTree(KSEngineParsers.parseDecisionTree(KSEngineClients.newTreeModelClient("treeStatistics")
						.getTreeRenderNodes("m", KSTreeModel.newNodeRenderBuilder())));
		assertEquals(List.of(9, 24, 7), statistics.getCounts("data", ranges, where));
		assertEquals(List.of(9, 5, 0), statistics.getCounts("data", ranges, where.withNodeID("x.1/1")));
	}
}
