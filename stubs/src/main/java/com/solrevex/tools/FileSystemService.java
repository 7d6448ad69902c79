/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.io.File;

/**
 * The studio's user folder: {@code ~/.SolreVex}, or the folder that the system property {@code solrevex.user.dir}
 * names.
 */
public final class FileSystemService {

	private FileSystemService() {
	}

	public static File getUserSolreVexDir() {
		return new File(System.getProperty("solrevex.user.dir",
				System.getProperty("user.home") + File.separator + ".SolreVex"));
	}
}
