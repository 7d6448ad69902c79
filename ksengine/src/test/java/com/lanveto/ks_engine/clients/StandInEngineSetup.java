package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.BridgeStatus;
import com.lanveto.ks_engine.bridge.KSEngineBridge;
import com.lanveto.ks_engine.bridge.KSEngineSettingsConstants;
import com.lanveto.ksengine.server.StandInKSEngine;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the stand-in KS engine once for all tests, with the bridge's settings pointing at it.
 */
public final class StandInEngineSetup {

	private static final String GROUP = "altair-library.";

	private static StandInKSEngine engine;
	private static Path location;

	private StandInEngineSetup() {
	}

	/**
	 * Starts the stand-in engine unless it runs and sets the host settings for it.
	 *
	 * @return the workspace location
	 */
	public static synchronized Path startEngine() throws Exception {
		if (engine == null) {
			engine = new StandInKSEngine(0);
			location = Files.createTempDirectory("ks-engine-test");
		}
		System.setProperty(GROUP + KSEngineSettingsConstants.KEY_KS_ENGINE_HOST, "localhost");
		System.setProperty(GROUP + KSEngineSettingsConstants.KEY_KS_ENGINE_PORT, Integer.toString(engine.getPort()));
		System.setProperty(GROUP + KSEngineSettingsConstants.KEY_KS_ENGINE_WORKSPACE_LOCATION, location.toString());
		return location;
	}

	/**
	 * Starts the stand-in engine and initializes the bridge unless it is ready.
	 *
	 * @return the workspace location
	 */
	public static synchronized Path readyBridge() throws Exception {
		startEngine();
		KSEngineBridge.INSTANCE.initialize();
		for (int wait = 0; KSEngineBridge.INSTANCE.getBridgeStatus() != BridgeStatus.READY; wait++) {
			if (wait == 300) {
				throw new IllegalStateException("Bridge not ready: " + KSEngineBridge.INSTANCE.getEngineStatus());
			}
			Thread.sleep(100);
		}
		return location;
	}
}
