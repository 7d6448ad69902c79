/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The studio's file helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	public static boolean isDirectoryEmpty(Path directory) throws IOException {
		try (Stream<Path> entries = Files.list(directory)) {
			return entries.findAny().isEmpty();
		}
	}

	/**
	 * Writes every entry of the zip stream below the target folder.
	 *
	 * @throws IOException
	 * 		if reading or writing fails
	 */
	public static void extractZipStream(Path targetFolder, ZipInputStream zip) throws IOException {
		Path root = targetFolder.toAbsolutePath().normalize();
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			Path target = root.resolve(entry.getName()).normalize();
			if (entry.isDirectory()) {
				Files.createDirectories(target);
			} else {
				Files.createDirectories(target.getParent());
				Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
