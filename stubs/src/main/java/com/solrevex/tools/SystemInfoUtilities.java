/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.util.Locale;

/**
 * The studio's facts about the system it runs on.
 */
public final class SystemInfoUtilities {

	/** The operating system families the studio tells apart. */
	public enum OperatingSystem {
		WINDOWS, OSX, UNIX
	}

	private SystemInfoUtilities() {
	}

	public static OperatingSystem getOperatingSystem() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return OperatingSystem.WINDOWS;
		}
		return name.startsWith("mac") ? OperatingSystem.OSX : OperatingSystem.UNIX;
	}
}
