package com.lanveto.ks_engine.bridge.installer;

import com.solrevex.tools.LogService;

import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Level;

/**
 * KSEngine installer for Linux
 *
 * 
 */
public class LinuxKSEngineInstaller extends InternalKSEngineInstaller {

	public LinuxKSEngineInstaller(InternalKSEngineInstaller.EngineZipStreamProvider streamProvider) {
		super(streamProvider);
	}

	/**
	 * Constructor passing another target folder
	 * @param streamProvider the provider for retrieving the engine files
	 * @param targetFolder the target folder
	 */
	LinuxKSEngineInstaller(InternalKSEngineInstaller.EngineZipStreamProvider streamProvider, Path targetFolder) {
		super(streamProvider, targetFolder);
	}

	@Override
	protected Map<String, String> getHashesToCheck() {
		return Map.of("lib/kslogin", "18100d0f5f86cc89347254bd5b6146e5f90b9628b9c3b61edb59a8e2e9249657");
	}

	@Override
	protected ProcessBuilder getPlatformProcessBuilder(Path engineFolder) {
		Path exePath = engineFolder.resolve("lib").resolve("kslogin");
		ProcessBuilder processBuilder = new ProcessBuilder(exePath.toString(), "--no-daemon", "ssl=false", "port=5478");
		Map<String, String> environment = processBuilder.environment();

		String newLibraryPath = engineFolder.resolve("lib").toString();
		String libPathName = getLibraryPathName();
		String libraryPath = environment.get(libPathName);
		if (libraryPath != null && !libraryPath.isBlank()) {
			newLibraryPath = newLibraryPath + ":" + libraryPath;
		}
		environment.put(libPathName, newLibraryPath);

		return processBuilder;
	}

	protected String getLibraryPathName() {
		return "LD_LIBRARY_PATH";
	}

	@Override
	protected void postInstall(Path targetFolder) {
		boolean executable = targetFolder.resolve("lib").resolve("kslogin").toFile().setExecutable(true);
		if (!executable) {
			LogService.getRoot().log(Level.WARNING, "Failed to make kslogin executable");
		}
	}
}
