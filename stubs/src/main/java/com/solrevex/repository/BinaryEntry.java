/*
 * Plain stand-in for the SolreVex studio's interface of the same name, which can't be had here.
 */
package com.solrevex.repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * A data entry of any file type, here a file in a folder; its name is the file name, suffix included.
 */
public class BinaryEntry implements DataEntry {

	private final File file;

	public BinaryEntry(File file) {
		this.file = file;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	/**
	 * @return the file name's suffix, without the dot; empty if there is none
	 */
	public String getSuffix() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public InputStream openInputStream() throws RepositoryException {
		try {
			return Files.newInputStream(file.toPath());
		} catch (IOException e) {
			throw new RepositoryException("Cannot read " + getName(), e);
		}
	}
}
