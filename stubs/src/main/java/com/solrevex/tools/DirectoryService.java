/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The studio's folders: the internal cache below the user folder ({@link FileSystemService#getUserSolreVexDir()}),
 * and the installation folder that the system property {@code solrevex.home} names.
 */
public final class DirectoryService {

	/** The internal cache folder of the KS engine. */
	public static final String INTERNAL_CACHE_KS_ENGINE = "ks-engine";

	private DirectoryService() {
	}

	public static Path resolveInternalCacheDir(String name) {
		return FileSystemService.getUserSolreVexDir().toPath().resolve("internal-cache").resolve(name);
	}

	/**
	 * @throws IOException
	 * 		if the installation folder is not known
	 */
	public static Path resolveInstallationDir(String... parts) throws IOException {
		String home = System.getProperty("solrevex.home");
		if (home == null) {
			throw new IOException("The installation folder is unknown: the system property solrevex.home is not set");
		}
		return Paths.get(home, parts);
	}
}
