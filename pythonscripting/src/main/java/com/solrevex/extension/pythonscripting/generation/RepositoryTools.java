package com.solrevex.extension.pythonscripting.generation;

import com.solrevex.repository.BinaryEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Utility methods for SolreVex repository related tasks.
 */
public final class RepositoryTools {

	/**
	 * Private constructor to avoid instantiation.
	 */
	private RepositoryTools() {
		throw new AssertionError("Static utility class must not be instantiated.");
	}

	/**
	 * Recursively locates all data entries representing user-defined python operators.
	 *
	 * @param folder
	 * 		the root folder
	 * @return the list of entries representing the operators
	 */
	public static List<BinaryEntry> scanFolder(Folder folder) {
		if (folder == null) {
			return Collections.emptyList();
		}

		List<BinaryEntry> entryList = new ArrayList<>();

		try {
			for (Folder subFolder : folder.getSubfolders()) {
				entryList.addAll(scanFolder(subFolder));
			}
		} catch (RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to scan subfolders.", e);
		}

		try {
			for (DataEntry entry : folder.getDataEntries()) {
				if (entry instanceof BinaryEntry) {
					BinaryEntry binaryEntry = (BinaryEntry) entry;
					if ("pyop".equals(binaryEntry.getSuffix())) {
						entryList.add(binaryEntry);
					}
				}
			}
		} catch (RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to scan folder.", e);
		}

		return entryList;
	}

}
