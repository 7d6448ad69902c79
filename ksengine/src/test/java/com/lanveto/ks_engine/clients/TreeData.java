package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.models.KSTreeModel;
import com.lanveto.ks_engine.models.KSTreeModelColumnQuerySectionBuilder;
import com.lanveto.ksengine.server.StoredTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A workspace of the stand-in KS engine with a table of 40 people: Age (real, every seventh missing), Sex (nominal)
 * and Target (nominal), where Target is "yes" for all above 50 and for the women.
 */
final class TreeData {

	private TreeData() {
	}

	/** Readies the bridge to the stand-in engine, then makes the workspace with the table "data". */
	static void workspace(String workspace) throws Exception {
		StandInEngineSetup.readyBridge();
		KSEngineClients.newWorkspacesClient().createWorkspace(workspace, true);
		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			double age = 18 + 2 * i;
			rows.add(new Object[]{i % 7 == 0 ? null : age, i % 2 == 0 ? "M" : "F",
					age > 50 || i % 2 == 1 ? "yes" : "no"});
		}
		Path file = Files.createTempFile("data", StoredTable.SUFFIX);
		new StoredTable(List.of("Age", "Sex", "Target"), List.of(StoredTable.REAL, StoredTable.NOMINAL,
				StoredTable.NOMINAL), rows).write(file);
		KSEngineClients.newWorkspaceDataClient(workspace).addDataToWorkspace("data", file);
	}

	/** Creates model "m" on the table with Target as the target. */
	static void createModel(String workspace) throws Exception {
		createModel(workspace, "Target");
	}

	/** Creates model "m" on the table with the given target. */
	static void createModel(String workspace, String target) throws Exception {
		KSTreeModelColumnQuerySectionBuilder columns = KSTreeModel.newColumnSectionBuilder();
		for (ColumnCardinality column : KSEngineClients.newDataStatisticsClient(workspace)
				.getCardinalityForColumns("data")) {
			columns.addColumn(column, column.getColumnName().equals(target), null);
		}
		KSEngineModelClient models = KSEngineClients.newModelClient(workspace);
		models.createModelFromData("m", "data", new KSTreeModel(columns, KSTreeModel.newSettingsBuilder()));
	}
}
