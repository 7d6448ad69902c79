package examples;

import com.lanveto.ks_engine.bridge.KSEngineBridge;
import com.lanveto.ks_engine.bridge.listener.KSEngineBridgeListener;
import com.lanveto.ks_engine.clients.KSEngineClients;
import com.lanveto.ks_engine.clients.KSEngineWorkspaceDataClient;
import com.lanveto.ks_engine.clients.KSEngineWorkspaceModelClient;
import com.lanveto.ks_engine.clients.KSEngineWorkspacesClient;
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
			System.setProperty(GROUP + ".ks-engine-host", "localhost");
			System.setProperty(GROUP + ".ks-engine-port", Integer.toString(engine.getPort()));
			System.setProperty(GROUP + ".ks-engine-workspace-location", location.toString());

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

			KSEngineBridge.INSTANCE.shutdown();
			System.out.println("Bridge " + KSEngineBridge.INSTANCE.getBridgeStatus());
		}
		// the bridge's worker threads keep running after its shutdown
		System.exit(0);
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
