/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.repository.gui.actions;

import com.solrevex.repository.Entry;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.tools.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action on the entries selected in a repository tree, enabled when they all are of the action's entry class. Its
 * label is the text {@code gui.action.<key>.label} of {@link I18N}.
 *
 * @param <T> the class of the entries it acts on
 */
public abstract class AbstractRepositoryAction<T extends Entry> extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final RepositoryTree tree;
	private final Class<T> requiredSelectionType;

	public AbstractRepositoryAction(RepositoryTree tree, Class<T> requiredSelectionType, boolean needsWriteAccess, String key) {
		super(I18N.getGUIMessage("gui.action." + key + ".label"));
		this.tree = tree;
		this.requiredSelectionType = requiredSelectionType;
	}

	public abstract void actionPerformed(T entry);

	@Override
	public boolean isEnabled() {
		return !tree.getSelectedEntries().isEmpty()
				&& tree.getSelectedEntries().stream().allMatch(requiredSelectionType::isInstance);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (Entry entry : tree.getSelectedEntries()) {
			actionPerformed(requiredSelectionType.cast(entry));
		}
	}
}
