/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

/**
 * The studio's platform facts. The version of the bundled KS engine is the system property
 * {@code solrevex.ks-engine.version}.
 */
public final class PlatformUtilities {

	private PlatformUtilities() {
	}

	/**
	 * @return the KS engine version, {@code null} if it is not set
	 */
	public static String getKsEngineVersion() {
		return System.getProperty("solrevex.ks-engine.version");
	}
}
