/*
 * Repository action that turns a selected folder into an extension jar. It shows a dialog and
 * builds the jar from the dialog's values. On an IOException it shows the error and reopens the
 * dialog, and it stops when a build succeeds or the user cancels. The jar is written to the
 * "extensions" folder inside the user's SolreVex directory.
 */
package com.solrevex.extension.pythonscripting.gui.dialog;

import com.solrevex.extension.pythonscripting.definition.OperatorConfiguration;
import com.solrevex.extension.pythonscripting.generation.ExtensionBuilder;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryActionCondition;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.tools.FileSystemService;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Action to convert scripts into a SolreVex Extension.
 *
 */
public class CreateExtensionAction extends AbstractRepositoryAction<Folder> {

	/**
	 * Allow action enable only in folders (no other selections). To be used for extension creator.
	 */
	public static class CreateExtensionCondition implements RepositoryActionCondition {

		@Override
		public boolean evaluateCondition(List<Entry> entryList) {
			for (Entry entry : entryList) {
				if (!(entry instanceof Folder)) {
					return false;
				}
			}
			return true;
		}
	}

	public CreateExtensionAction(RepositoryTree tree) {
		super(tree, Folder.class, false, "python_scripting.create_extension");
	}

	@Override
	public void actionPerformed(Folder folder) {
		CreateExtensionDialog dialog = new CreateExtensionDialog(folder);
		dialog.setVisible(true);

		boolean actionCompleted = false;
		// The dialog values are read again on each pass, so edits made after a failed build are
		// used. Cancelling the reopened dialog ends the loop with nothing written.
		while (!actionCompleted && dialog.wasConfirmed()) {
			String name = dialog.getExtensionName();
			String version = dialog.getVersion();
			String vendor = dialog.getVendor();
			String homepage = dialog.getHomepage();

			ExtensionBuilder builder = new ExtensionBuilder(name, version);
			// Vendor and homepage are optional and are only set when the dialog returns a value.
			if (vendor != null) {
				builder.setVendor(vendor);
			}
			if (homepage != null) {
				builder.setHomepage(homepage);
			}
			for (OperatorConfiguration config : dialog.getConfigurations()) {
				builder.addOperator(config);
			}
			// For example, namespace "abc" and version "1.0" give "rmx_abc-1.0.jar".
			String file = String.format("rmx_%s-%s.jar", ExtensionBuilder.getNamespace(name), version);

			Path jarLocation = Paths.get(FileSystemService.getUserSolreVexDir().getAbsolutePath(), "extensions", file);
			try {
				builder.build(jarLocation);
				actionCompleted = true;
				SwingTools.showMessageDialog("python_scripting.export_completed", file);
			} catch (IOException e) {
				SwingTools.showVerySimpleErrorMessage("python_scripting.export_failed", e.getMessage());
				// Reopens the same dialog with its values kept; the loop then checks
				// wasConfirmed() again.
				dialog.setVisible(true);
			}
		}
	}
}
