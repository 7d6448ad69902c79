/*
 * Holds the KS engine connection settings as a single enum instance. initialize() loads the
 * workspace location, host and port from the "altair-library" settings and resolves the user from
 * system properties. Each getter then checks the value cached by the last initialize() and throws
 * KSEngineInvalidSettingException if it is missing or invalid, so initialize() must run before the
 * getters. The debug mode, in contrast, is read from settings on every call.
 */
package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineInvalidSettingException;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.settings.Settings;
import com.solrevex.tools.LogService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings for the connection to the KS engine
 *
 */
enum KSEngineSettings {

	INSTANCE;

	private final AtomicBoolean initializing = new AtomicBoolean(false);

	private String workspaceLocation;

	private String host;

	private int port;

	private String user;

	/**
	 * Reads the settings and determines the user. Each call reads them again.
	 */
	synchronized void initialize() {
		try {
			// The flag is cleared in the finally block, so every later call reads the settings
			// again; the guard only skips a call made while the flag is still set.
			if (initializing.compareAndSet(false, true)) {
				LogService.getRoot().log(Level.INFO, "Initializing KS engine settings");

				workspaceLocation = StringUtils.trimToNull(Settings.getSetting("altair-library",
						KSEngineSettingsConstants.KEY_KS_ENGINE_WORKSPACE_LOCATION));

				host = StringUtils.trimToNull(Settings.getSetting("altair-library",
						KSEngineSettingsConstants.KEY_KS_ENGINE_HOST));

				String portSetting = StringUtils.trimToNull(Settings.getSetting("altair-library",
						KSEngineSettingsConstants.KEY_KS_ENGINE_PORT));
				try {
					// A missing or blank setting is trimmed to null and makes parseInt throw, so
					// it ends as -1 just like non-numeric text: " 8080 " becomes 8080, while ""
					// and "abc" both become -1.
					port = Integer.parseInt(portSetting);
				} catch (NumberFormatException e) {
					port = -1;
				}

				String userProp = StringUtils.trimToNull(System.getProperty("user.name"));
				// The fallback property is consulted only when user.name is absent or blank; if
				// both are blank, user stays null and getUser() throws.
				if (userProp == null) {
					LogService.getRoot().log(Level.INFO, () -> String
							.format("Cannot determine user name, falling back to system property '%s'", KSEngineSettingsConstants.KEY_KS_ENGINE_FALLBACK_USER));
					userProp = StringUtils.trimToNull(System.getProperty(KSEngineSettingsConstants.KEY_KS_ENGINE_FALLBACK_USER));
				}
				user = userProp;

			}
		} finally {
			initializing.set(false);
		}
	}

	String getWorkspaceLocation() throws KSEngineInvalidSettingException {
		if (workspaceLocation == null) {
			throw new KSEngineInvalidSettingException("The workspaceLocation is missing", KSEngineSettingsConstants.KEY_KS_ENGINE_WORKSPACE_LOCATION);
		}
		return workspaceLocation;
	}

	String getHost() throws KSEngineInvalidSettingException {
		if (host == null) {
			throw new KSEngineInvalidSettingException("The host is missing", KSEngineSettingsConstants.KEY_KS_ENGINE_HOST);
		}
		return host;
	}

	int getPort() throws KSEngineInvalidSettingException {
		// -1 is the marker that initialize() stores for a missing or unparseable port, so it is
		// reported separately from a number below the allowed minimum.
		if (port == -1) {
			throw new KSEngineInvalidSettingException("The port is missing or not a number", KSEngineSettingsConstants.KEY_KS_ENGINE_PORT);
		}
		if (port < KSEngineTools.MINIMAL_ENGINE_PORT) {
			throw new KSEngineInvalidSettingException("The port number must be above 1023", KSEngineSettingsConstants.KEY_KS_ENGINE_PORT);
		}

		return port;
	}

	String getUser() throws KSEngineInvalidSettingException {
		if (user == null) {
			throw new KSEngineInvalidSettingException(
					String.format("The user is missing, neither 'user.name' nor '%s' system properties were set", KSEngineSettingsConstants.KEY_KS_ENGINE_FALLBACK_USER),
					KSEngineSettingsConstants.KEY_KS_ENGINE_FALLBACK_USER);
		}
		return user;
	}

	/**
	 * Not cached: each call queries the settings, so a changed debug mode takes effect without
	 * calling initialize() again.
	 */
	KSDebugMode getDebugMode() {
		return KSDebugMode.parseDebugMode(Settings.getSetting("altair-library", KSEngineSettingsConstants.KEY_KS_ENGINE_DEBUG_MODE));
	}

}
