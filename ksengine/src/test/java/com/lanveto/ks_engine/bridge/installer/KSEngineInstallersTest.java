package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.tools.DirectoryService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KSEngineInstallersTest {

	@TempDir
	Path folder;

	@Test
	void internalInstallerUnpacksButRejectsOtherHashes() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("lib/kslogin"));
			out.write("not the engine".getBytes(StandardCharsets.UTF_8));
		}
		Path engine = folder.resolve("engine");
		LinuxKSEngineInstaller installer = new LinuxKSEngineInstaller(() -> new ByteArrayInputStream(zip.toByteArray()),
				engine);
		assertFalse(installer.isEngineInstalled());
		Files.createDirectories(engine);
		assertFalse(installer.isEngineInstalled());
		installer.installEngine();
		assertEquals("not the engine", Files.readString(engine.resolve("lib/kslogin")));
		assertFalse(installer.isEngineInstalled());
		assertFalse(installer.isKSEngineRunning());
	}

	@Test
	void preinstalledRunnerRejectsMissingOrEmptyFolderAndOtherHashes() throws Exception {
		Path engine = folder.resolve("engine");
		LinuxPreinstalledKSEngineRunner runner = new LinuxPreinstalledKSEngineRunner(engine);
		assertFalse(runner.isEngineInstalled());
		Files.createDirectories(engine);
		assertFalse(runner.isEngineInstalled());
		Files.createDirectories(engine.resolve("lib"));
		Files.writeString(engine.resolve("lib/kslogin"), "not the engine");
		assertFalse(runner.isEngineInstalled());
		assertThrows(KSEngineInstallationException.class, runner::installEngine);
	}

	@Test
	void factories() throws Exception {
		System.setProperty("solrevex.home", folder.toString());
		System.setProperty("solrevex.user.dir", folder.toString());
		try {
			assertFalse(KSEngineTools.createPreinstalledSystemSpecificRunner().isEngineInstalled());
			KSEngineInstaller bundled = KSEngineTools.createBundledSystemSpecificInstaller();
			assertFalse(bundled.isEngineInstalled());
			Path cache = DirectoryService.resolveInternalCacheDir(DirectoryService.INTERNAL_CACHE_KS_ENGINE);
			Files.createDirectories(cache.resolve("lib"));
			assertThrows(KSEngineInstallationException.class, bundled::isEngineInstalled);
		} finally {
			System.clearProperty("solrevex.home");
			System.clearProperty("solrevex.user.dir");
		}
	}
}
