package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.exception.KSEngineStartupException;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.LogService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 *
 * Common installer for all platforms
 *
 * 
 */
public abstract class InternalKSEngineInstaller implements KSEngineInstaller {

	private final EngineZipStreamProvider streamProvider;
	private final Path targetFolder;
	private Process process;

	InternalKSEngineInstaller(EngineZipStreamProvider streamProvider) {
		this(streamProvider,
				FileSystemService.getUserSolreVexDir().toPath().resolve(FileSystemService.SOLREVEX_INTERNAL_CACHE_KS_ENGINE_FULL));
	}

	InternalKSEngineInstaller(EngineZipStreamProvider streamProvider, Path targetFolder) {
		this.streamProvider = streamProvider;
		this.targetFolder = targetFolder;
	}

	@Override
	public boolean isEngineInstalled() throws KSEngineInstallationException {
		try {
			if (!Files.isDirectory(targetFolder) || FileUtils.isDirectoryEmpty(targetFolder)) {
				return false;
			}
		} catch (IOException e) {
			throw new KSEngineInstallationException("failed to check engine installation target folder", e);
		}
		Map<String, String> hashCheckMap = getHashesToCheck();
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(streamProvider.newEngineZipStream()))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				Path path = targetFolder.resolve(name);
				if (!Files.exists(path)) {
					return false;
				}
				String hash = hashCheckMap.get(name);
				if (hash != null) {
					String hashOnDisk = new DigestUtils(DigestUtils.getSha3_256Digest()).digestAsHex(path);
					if (!hash.equals(hashOnDisk)) {
						LogService.getRoot().log(Level.INFO, "Wrong hash detected, reinstallation of ks engine required");
						return false;
					}
				}
			}
		} catch (IOException e) {
			throw new KSEngineInstallationException("failed to read packed engine", e);
		}
		return true;
	}

	protected Map<String, String> getHashesToCheck() {
		return Collections.emptyMap();
	}

	@Override
	public synchronized void installEngine() throws KSEngineInstallationException {
		try {
			if (!Files.isDirectory(targetFolder)) {
				if(Files.exists(targetFolder)) {
					Files.delete(targetFolder);
				}
				Files.createDirectories(targetFolder);
			} else {
				org.apache.commons.io.FileUtils.cleanDirectory(targetFolder.toFile());
			}
		} catch (IOException e) {
			throw new KSEngineInstallationException("failed to prepare engine folder", e);
		}
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(streamProvider.newEngineZipStream()))) {
			FileUtils.extractZipStream(targetFolder, zis);
		} catch (IOException e) {
			throw new KSEngineInstallationException("failed to unpack engine", e);
		}

		postInstall(targetFolder);
	}

	protected void postInstall(Path targetFolder) {
		//default ist noop
	}

	@Override
	public synchronized boolean isKSEngineRunning() {
		if (process == null) {
			return false;
		}
		return process.isAlive();
	}

	@Override
	public synchronized void startKSEngine() throws KSEngineStartupException {
		Process exec;
		try {
			exec = getPlatformProcessBuilder(targetFolder).start();

			waitForStartup(exec);
			if (!exec.isAlive()) {
				String collect = "";
				if (exec.getErrorStream().available() > 0) {
					collect = new BufferedReader(new InputStreamReader(exec.getErrorStream())).lines()
							.collect(Collectors.joining("\n"));
				} else {
					LogService.getRoot().log(Level.WARNING, "No error stream available for failed engine startup");
				}
				throw new KSEngineStartupException("engine terminated abnormally with exit value " + exec.exitValue() + ": " + collect);
			}
		} catch (IOException e) {
			throw new KSEngineStartupException("failed to start the engine", e);
		}
		process = exec;
	}

	@Override
	public synchronized boolean isKSEngineShutdownPossible() {
		return process != null;
	}

	@Override
	public synchronized void shutdownKSEngine() throws KSEngineShutdownException {
		if (process == null) {
			return;
		}
		process.destroy();
		if (process.isAlive()) {
			try {
				process.waitFor(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new KSEngineShutdownException("waiting for engine shutdown was interrupted");
			}
		}
		if (process.isAlive()) {
			throw new KSEngineShutdownException("failed to shutdown engine process");
		}
		process = null;
	}

	protected abstract ProcessBuilder getPlatformProcessBuilder(Path engineFolder);

	private static void waitForStartup(Process process) {
		try {
			process.waitFor(1500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Provider of zip streams containing the KS Engine
	 */
	public interface EngineZipStreamProvider {

		/**
		 * Creates a new zip stream providing the KS Engine
		 *
		 * @return the new zip stream
		 * @throws KSEngineInstallationException if the stream cannot be created
		 */
		InputStream newEngineZipStream() throws KSEngineInstallationException;

	}
}
