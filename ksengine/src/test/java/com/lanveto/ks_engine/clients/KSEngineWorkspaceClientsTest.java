package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceAlreadyExistsException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceModelAlreadyExistsException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceNotFoundException;
import com.lanveto.ksengine.server.StoredTableWriter;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.MixedRowWriter;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.Writers;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KSEngineWorkspaceClientsTest {

	@BeforeAll
	static void readyBridge() throws Exception {
		StandInEngineSetup.readyBridge();
	}

	@Test
	void workspaces() throws Exception {
		KSEngineWorkspacesClient client = KSEngineClients.newWorkspacesClient();
		client.createWorkspace("first", true);
		client.createWorkspace("[second]", true);
		client.createWorkspace("first", false);
		assertThrows(KSEngineWorkspaceAlreadyExistsException.class, () -> client.createWorkspace("first", true));
		assertTrue(client.getWorkspaces().containsAll(List.of("first", "second")));
		assertTrue(client.doesWorkspaceExist("second"));
		client.renameWorkspace("second", "third");
		assertFalse(client.doesWorkspaceExist("second"));
		assertThrows(KSEngineWorkspaceNotFoundException.class, () -> client.renameWorkspace("second", "fourth"));
		assertThrows(KSEngineWorkspaceAlreadyExistsException.class, () -> client.renameWorkspace("third", "first"));
		client.deleteWorkspace("third");
		client.deleteWorkspace("third");
		assertFalse(client.getWorkspaces().contains("third"));
	}

	@Test
	void data() throws Exception {
		KSEngineClients.newWorkspacesClient().createWorkspace("data", false);
		KSEngineWorkspaceDataClient client = KSEngineClients.newWorkspaceDataClient("data");
		MixedRowWriter writer = Writers.mixedRowWriter(List.of("Age", "Sex", "Joined"),
				List.of(Column.TypeId.REAL, Column.TypeId.NOMINAL, Column.TypeId.DATE_TIME), 3, false);
		Object[][] rows = {{23.5, "f", Instant.parse("2021-03-01T10:00:00Z")}, {Double.NaN, "m", null},
				{Double.POSITIVE_INFINITY, null, Instant.parse("2022-11-30T17:45:30Z")}};
		for (Object[] row : rows) {
			writer.move();
			writer.set(0, (double) row[0]);
			writer.set(1, row[1]);
			writer.set(2, row[2]);
		}
		client.addDataToWorkspace("people", writer.create(), StoredTableWriter::writeTable);
		assertEquals(List.of("people"), client.getDataListInWorkspace());
		assertTrue(client.doesDataExist("people"));

		Table table = client.getDataAsTable("people");
		assertEquals(List.of("Age", "Sex", "Joined"), table.labels());
		NumericReader age = Readers.numericReader(table.column("Age"));
		ObjectReader<String> sex = Readers.objectReader(table.column("Sex"), String.class);
		ObjectReader<Instant> joined = Readers.objectReader(table.column("Joined"), Instant.class);
		List<Object> read = new ArrayList<>();
		while (age.hasRemaining()) {
			read.addAll(Arrays.asList(age.read(), sex.read(), joined.read()));
		}
		assertEquals(Arrays.stream(rows).flatMap(Arrays::stream).toList(), read);

		client.renameData("people", "persons");
		assertEquals(List.of("persons"), client.getDataListInWorkspace());
		assertThrows(KSEngineWorkspaceDataNotFoundException.class, () -> client.getDataAsTable("people"));
		client.deleteDataFromWorkspace("persons");
		assertFalse(client.doesDataExist("persons"));
		assertThrows(KSEngineWorkspaceNotFoundException.class,
				() -> KSEngineClients.newWorkspaceDataClient("nowhere").getDataListInWorkspace());
	}

	@Test
	void modelFiles() throws Exception {
		KSEngineClients.newWorkspacesClient().createWorkspace("models", false);
		KSEngineWorkspaceModelClient client = KSEngineClients.newWorkspaceModelClient("models");
		client.addModelToWorkspace("tree", "<model/>");
		client.addModelToWorkspace("other", "<model/>");
		assertEquals(List.of("other", "tree"), client.getModelListInWorkspace());
		assertTrue(client.doesModelExist("tree"));
		assertThrows(KSEngineWorkspaceModelAlreadyExistsException.class, () -> client.renameModel("tree", "other"));
		client.renameModel("tree", "forest");
		assertFalse(client.doesModelExist("tree"));
		client.deleteModelFromWorkspace("forest");
		assertEquals(List.of("other"), client.getModelListInWorkspace());
	}
}
