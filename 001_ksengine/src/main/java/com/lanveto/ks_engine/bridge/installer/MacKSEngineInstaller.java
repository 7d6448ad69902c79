package com.lanveto.ks_engine.bridge.installer;

import java.nio.file.Path;
import java.util.Map;

/**
 * KSEngine installer for Mac
 *
 * 
 */
public class MacKSEngineInstaller extends LinuxKSEngineInstaller {

	public MacKSEngineInstaller(InternalKSEngineInstaller.EngineZipStreamProvider streamProvider) {
		super(streamProvider);
	}

	/**
	 * Constructor passing another target folder
	 * @param streamProvider the provider for retrieving the engine files
	 * @param targetFolder the target folder
	 */
	MacKSEngineInstaller(InternalKSEngineInstaller.EngineZipStreamProvider streamProvider, Path targetFolder) {
		super(streamProvider, targetFolder);
	}

	@Override
	protected Map<String, String> getHashesToCheck() {
		return Map.of("lib/kslogin", "0001972d9b21b278096024a702ec43ade51eef355f484c7af6418d39b8c73991");
	}

	@Override
	protected String getLibraryPathName() {
		return "DYLD_LIBRARY_PATH";
	}
}
