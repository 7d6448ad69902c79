package examples;

import com.lanveto.ks_engine.bridge.KSEngineBridge;
import com.lanveto.ks_engine.bridge.KSEngineSettingsConstants;
import com.lanveto.ks_engine.bridge.listener.KSEngineBridgeListener;
import com.lanveto.ks_engine.clients.KSEngineClients;
import com.lanveto.ks_engine.clients.KSEngineDataStatisticsClient;
import com.lanveto.ks_engine.clients.KSEngineModelClient;
import com.lanveto.ks_engine.clients.KSEngineWorkspaceDataClient;
import com.lanveto.ks_engine.clients.KSEngineWorkspaceModelClient;
import com.lanveto.ks_engine.clients.KSEngineWorkspacesClient;
import com.lanveto.ks_engine.dto.ColumnCardinality;
import com.lanveto.ks_engine.models.KSCasesQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.models.KSTreeModel;
import com.lanveto.ks_engine.models.KSTreeModelColumnQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeModelSettingsQuerySectionBuilder.KSSettingsType;
import com.lanveto.ks_engine.models.KSTreeModelToWhereQuerySectionBuilder;
import com.lanveto.ks_engine.parser.KSEngineParsers;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit.SplitRange;
import com.lanveto.ks_engine.parser.splitreport.KSSplit;
import com.lanveto.ks_engine.parser.splitreport.KSSplitReport;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.TreeEdge;
import com.lanveto.ks_engine.parser.tree.TreeNode;
import com.lanveto.ksengine.server.StandInKSEngine;
import com.lanveto.ksengine.server.StoredTableWriter;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.MixedRowWriter;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.Writers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The KS engine bridge's caller: it sets the host settings, starts the stand-in KS engine, initializes the bridge,
 * waits until it is ready, runs workspace, data and model-file jobs through {@link KSEngineClients}, printing what
 * comes back, and shuts the bridge down.
 */
public final class KSEngineExample {

	private static final String GROUP = "altair-library";

	private KSEngineExample() {
	}

	public static void main(String[] args) throws Exception {
		Path location = Files.createTempDirectory("ks-engine-workspaces");
		try (StandInKSEngine engine = new StandInKSEngine(0)) {
			System.setProperty(GROUP + "." + KSEngineSettingsConstants.KEY_KS_ENGINE_HOST, "localhost");
			System.setProperty(GROUP + "." + KSEngineSettingsConstants.KEY_KS_ENGINE_PORT, Integer.toString(engine.getPort()));
			System.setProperty(GROUP + "." + KSEngineSettingsConstants.KEY_KS_ENGINE_WORKSPACE_LOCATION, location.toString());

			CountDownLatch ready = new CountDownLatch(1);
			KSEngineBridge.INSTANCE.registerEngineBridgeListener(new KSEngineBridgeListener() {
				@Override
				public void bridgeReady() {
					ready.countDown();
				}

				@Override
				public void bridgeBusy() {
				}

				@Override
				public void bridgeNotReady() {
				}

				@Override
				public void bridgeError() {
				}
			});
			KSEngineBridge.INSTANCE.initialize();
			if (!ready.await(30, TimeUnit.SECONDS)) {
				throw new IllegalStateException("The bridge did not get ready: " + KSEngineBridge.INSTANCE.getEngineStatus());
			}
			System.out.println("Bridge " + KSEngineBridge.INSTANCE.getBridgeStatus() + " on port " + engine.getPort());

			workspaces();
			data();
			modelFiles();
			trees();

			KSEngineBridge.INSTANCE.shutdown();
			System.out.println("Bridge " + KSEngineBridge.INSTANCE.getBridgeStatus());
		}
	}

	private static void workspaces() throws Exception {
		KSEngineWorkspacesClient workspaces = KSEngineClients.newWorkspacesClient();
		workspaces.createWorkspace("sales", true);
		workspaces.createWorkspace("scratch", true);
		System.out.println("Workspaces: " + workspaces.getWorkspaces());
		System.out.println("Workspace sales exists: " + workspaces.doesWorkspaceExist("sales"));
		workspaces.renameWorkspace("scratch", "drafts");
		System.out.println("After renaming scratch to drafts: " + workspaces.getWorkspaces());
		workspaces.deleteWorkspace("drafts");
		System.out.println("After deleting drafts: " + workspaces.getWorkspaces());
	}

	private static void data() throws Exception {
		KSEngineWorkspaceDataClient data = KSEngineClients.newWorkspaceDataClient("sales");
		data.addDataToWorkspace("customers", customers(), StoredTableWriter::writeTable);
		System.out.println("Tables in sales: " + data.getDataListInWorkspace());
		System.out.println("Table customers exists: " + data.doesDataExist("customers"));
		print(data.getDataAsTable("customers"));
		data.renameData("customers", "clients");
		System.out.println("After renaming customers to clients: " + data.getDataListInWorkspace());
		data.deleteDataFromWorkspace("clients");
		System.out.println("After deleting clients: " + data.getDataListInWorkspace());
	}

	private static void modelFiles() throws Exception {
		KSEngineWorkspaceModelClient models = KSEngineClients.newWorkspaceModelClient("sales");
		models.addModelToWorkspace("imported", "<?xml version=\"1.0\"?><model name=\"imported\"/>");
		System.out.println("Models in sales: " + models.getModelListInWorkspace());
		System.out.println("Model imported exists: " + models.doesModelExist("imported"));
		models.renameModel("imported", "archived");
		System.out.println("After renaming imported to archived: " + models.getModelListInWorkspace());
		models.deleteModelFromWorkspace("archived");
		System.out.println("After deleting archived: " + models.getModelListInWorkspace());
	}

	/**
	 * Grows a tree model from a table of patients, prints the tree, the split report of its root, and the counts of rows
	 * per age range at the root and in the first child, whose where clause selects them.
	 */
	private static void trees() throws Exception {
		KSEngineClients.newWorkspaceDataClient("sales").addDataToWorkspace("patients", patients(),
				StoredTableWriter::writeTable);
		KSTreeModelColumnQuerySectionBuilder columns = KSTreeModel.newColumnSectionBuilder();
		KSEngineDataStatisticsClient statistics = KSEngineClients.newDataStatisticsClient("sales");
		for (ColumnCardinality column : statistics.getCardinalityForColumns("patients")) {
			System.out.println("Column " + column.getColumnName() + ": " + column.getCardinality() + " values, "
					+ column.getColumnType());
			columns.addColumn(column, column.getColumnName().equals("Outcome"), null);
		}
		KSEngineModelClient models = KSEngineClients.newModelClient("sales");
		models.createModelFromData("outcome", "patients", new KSTreeModel(columns, KSTreeModel.newSettingsBuilder()));
		models.alterModelSettings("outcome", new KSTreeModel(columns, KSTreeModel.newSettingsBuilder()
				.setSettingsType(KSSettingsType.ALTER).setGrowAutomaticMaxDepth(2)));
		models.trainModelOnData("outcome", "patients");
		System.out.println("Model settings: " + new TreeMap<>(models.getModelSettings("outcome")));

		String render = KSEngineClients.newTreeModelClient("sales").getTreeRenderNodes("outcome",
				KSTreeModel.newNodeRenderBuilder());
		String schema = models.getRendererSchema("outcome");
		KSDecisionTree tree = KSEngineParsers.parseDecisionTree(render);
		System.out.println("Tree grown from the patients:");
		printNode(tree, tree.getRootNode(), "", "  ");
		KSSplitReport report = KSEngineParsers.parseSplitReport(render, schema, KSTreeMeasure.ENTROPY_VARIANCE);
		System.out.println("Split report of the root:");
		for (KSSplit split : report.getAvailableSplits()) {
			System.out.printf("  %s: ratio entropy %.1f%%%n", split.getColumnName(),
					report.getRankInfoValue(split.getColumnName()));
		}

		String firstChild = tree.getRootNode().getDirectChildren().iterator().next();
		KSTreeModelToWhereQuerySectionBuilder where = KSTreeModel.newNodeToWhereBuilder().withTree(tree)
				.withSchema(KSEngineParsers.parseSchemaRender(schema));
		KSCasesQuerySectionBuilder ranges = KSTreeModel.newCasesSectionBuilder().withContinuousSplit(
				new KSContinuousSplitEdit(tree.getRootNode().getTotal(), "Age", "real", List.of(
						new SplitRange("20", "40", false), new SplitRange("40", "60", true))));
		System.out.println("Patients aged [20,40), [40,60] or missing, and older: "
				+ statistics.getCounts("patients", ranges, where));
		System.out.println("The same in node " + firstChild + ", where " + where.withNodeID(firstChild).build()
				.getQueryRepresentation() + ": " + statistics.getCounts("patients", ranges, where));
	}

	private static void printNode(KSDecisionTree tree, TreeNode node, String branch, String indent) {
		StringBuilder distribution = new StringBuilder();
		for (TreeNode.Value value : node.getDistribution().getValues()) {
			distribution.append(' ').append(value.getName()).append('=').append(value.getValue());
		}
		System.out.println(indent + node.getId() + branch + ": " + node.getTotal() + " rows," + distribution);
		for (TreeEdge edge : tree.getEdges()) {
			if (edge.getParentId().equals(node.getId())) {
				TreeNode child = tree.getChildren().stream().filter(candidate -> candidate.getId().equals(
						edge.getChildId())).findFirst().orElseThrow();
				printNode(tree, child, " (" + edge.getBranchLabel() + ")", indent + "  ");
			}
		}
	}

	/** 60 patients: their age (sometimes unknown), whether they smoke, and the outcome, ill mostly for old smokers. */
	private static Table patients() {
		MixedRowWriter writer = Writers.mixedRowWriter(List.of("Age", "Smoker", "Outcome"),
				List.of(Column.TypeId.REAL, Column.TypeId.NOMINAL, Column.TypeId.NOMINAL), 60, false);
		for (int i = 0; i < 60; i++) {
			double age = 20 + i * 7 % 50;
			boolean smoker = i % 3 == 0;
			writer.move();
			writer.set(0, i % 11 == 5 ? Double.NaN : age);
			writer.set(1, smoker ? "yes" : "no");
			writer.set(2, age > 50 && smoker || age > 64 ? "ill" : "well");
		}
		return writer.create();
	}

	/** A small table with a numeric, a nominal and a date-time column. */
	private static Table customers() {
		MixedRowWriter writer = Writers.mixedRowWriter(List.of("Age", "Sex", "Joined"),
				List.of(Column.TypeId.REAL, Column.TypeId.NOMINAL, Column.TypeId.DATE_TIME), 4, false);
		Object[][] rows = {{23.0, "f", "2021-03-01T10:00:00Z"}, {35.0, "m", "2019-07-15T08:30:00Z"},
				{51.0, "f", null}, {Double.NaN, "m", "2022-11-30T17:45:00Z"}};
		for (Object[] row : rows) {
			writer.move();
			writer.set(0, (double) row[0]);
			writer.set(1, row[1]);
			writer.set(2, row[2] == null ? null : Instant.parse((String) row[2]));
		}
		return writer.create();
	}

	private static void print(Table table) {
		System.out.println("Table " + table.labels() + ", " + table.height() + " rows:");
		NumericReader age = Readers.numericReader(table.column("Age"));
		ObjectReader<String> sex = Readers.objectReader(table.column("Sex"), String.class);
		ObjectReader<Instant> joined = Readers.objectReader(table.column("Joined"), Instant.class);
		while (age.hasRemaining()) {
			System.out.println("  " + age.read() + "\t" + sex.read() + "\t" + joined.read());
		}
	}
}
