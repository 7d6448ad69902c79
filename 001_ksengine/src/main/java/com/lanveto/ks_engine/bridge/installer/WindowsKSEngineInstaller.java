package com.lanveto.ks_engine.bridge.installer;

import java.nio.file.Path;
import java.util.Map;

/**
 * KSEngine installer for Windows
 */
public class WindowsKSEngineInstaller extends InternalKSEngineInstaller {

	public WindowsKSEngineInstaller(InternalKSEngineInstaller.EngineZipStreamProvider streamProvider) {
		super(streamProvider);
	}

	/**
	 * Constructor passing another target folder
	 * @param streamProvider the provider for retrieving the engine files
	 * @param targetFolder the target folder
	 */
	WindowsKSEngineInstaller(InternalKSEngineInstaller.EngineZipStreamProvider streamProvider, Path targetFolder) {
		super(streamProvider, targetFolder);
	}

	@Override
	protected Map<String, String> getHashesToCheck() {
		return Map.of("bin/KSWinLogin.exe", "c96ef3fd553142e0b3ff99cd0f81dd0cbf35f6e40e9084461073e7a1f9aad161");
	}

	@Override
	protected ProcessBuilder getPlatformProcessBuilder(Path engineFolder) {
		Path exePath = engineFolder.resolve("bin").resolve("KSWinLogin.exe");
		return new ProcessBuilder(exePath.toString(), "ssl=false", "port=5478" );
	}

}
