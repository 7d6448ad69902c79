package com.solrevex.extension.pythonscripting;

import com.solrevex.extension.pythonscripting.gui.dialog.CreateExtensionAction;
import com.solrevex.repository.gui.RepositoryTree;

/**
 * The initialisation of the Python scripting extension, which the host calls on loading it (the manifest's
 * Initialization-Class): the repository tree offers to create an extension from a folder of Python operators.
 */
public final class PluginInitPythonScripting {

	/**
	 * Private constructor to avoid instantiation.
	 */
	private PluginInitPythonScripting() {
		throw new AssertionError("Static utility class must not be instantiated.");
	}

	/**
	 * Registers the action that creates an extension, with its condition, on the repository tree.
	 */
	public static void initPlugin() {
		RepositoryTree.addRepositoryAction(CreateExtensionAction.class, new CreateExtensionAction.CreateExtensionCondition());
	}
}
