/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.settings;

/**
 * The studio's settings. Here a setting is the system property {@code <group>.<key>}, so that a caller can set it.
 */
public final class Settings {

	private Settings() {
	}

	/**
	 * @return the value of the setting, {@code null} if it is not set
	 */
	public static String getSetting(String group, String key) {
		return System.getProperty(group + "." + key);
	}
}
