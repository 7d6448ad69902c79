package com.lanveto.ks_engine.bridge;

/**
 * Constants for KS Engine settings.
 *
 */
public final class KSEngineSettingsConstants {

	/**
	 * Setting key for KS Engine workspace location.
	 */
	public static final String KEY_KS_ENGINE_WORKSPACE_LOCATION = "ks-engine-workspace-location";

	/**
	 * Setting key for KS Engine host.
	 */
	public static final String KEY_KS_ENGINE_HOST = "ks-engine-host";

	/**
	 * Setting key for KS Engine port.
	 */
	public static final String KEY_KS_ENGINE_PORT = "ks-engine-port";

	/**
	 * Setting key used as fallback for KS Engine user, if cannot determine from system.
	 */
	public static final String KEY_KS_ENGINE_FALLBACK_USER = "ks-engine-user";

	/**
	 * Setting key for KS Engine debugging.
	 */
	public static final String KEY_KS_ENGINE_DEBUG_MODE = "ks-engine-debug-mode";

	/**
	 * Private constructor, this is a utility class.
	 */
	private KSEngineSettingsConstants() {
		// Throwing instead of leaving the body empty means even a reflective call cannot create an
		// instance.
		throw new IllegalStateException("Static utility class");
	}

}
