/*
 * Plain stand-in for the SolreVex studio's interface of the same name, which can't be had here.
 */
package com.solrevex.repository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder of a repository, here a folder of the file system: its subfolders are folders, its files binary entries.
 */
public class Folder implements Entry {

	private final File directory;

	public Folder(File directory) {
		this.directory = directory;
	}

	@Override
	public String getName() {
		return directory.getName();
	}

	public List<Folder> getSubfolders() throws RepositoryException {
		List<Folder> folders = new ArrayList<>();
		for (File file : listFiles()) {
			if (file.isDirectory()) {
				folders.add(new Folder(file));
			}
		}
		return folders;
	}

	public List<DataEntry> getDataEntries() throws RepositoryException {
		List<DataEntry> entries = new ArrayList<>();
		for (File file : listFiles()) {
			if (file.isFile()) {
				entries.add(new BinaryEntry(file));
			}
		}
		return entries;
	}

	private List<File> listFiles() throws RepositoryException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new RepositoryException("Cannot list " + directory, null);
		}
		Arrays.sort(files);
		return Arrays.asList(files);
	}
}
