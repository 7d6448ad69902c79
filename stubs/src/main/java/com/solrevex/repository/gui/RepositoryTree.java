/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.repository.gui;

import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryActionCondition;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree of a repository's folders and entries. Extensions register their actions on it, each with the condition
 * under which the context menu of the selected entries offers it.
 */
public class RepositoryTree extends JTree {

	private static final long serialVersionUID = 1L;

	private static final Map<Class<? extends AbstractRepositoryAction<?>>, RepositoryActionCondition> REPOSITORY_ACTIONS = new LinkedHashMap<>();

	public RepositoryTree(Folder root) throws RepositoryException {
		super(createNode(root));
	}

	/**
	 * Registers an action; the action class needs a constructor taking the tree.
	 */
	public static synchronized void addRepositoryAction(Class<? extends AbstractRepositoryAction<?>> actionClass,
			RepositoryActionCondition condition) {
		REPOSITORY_ACTIONS.put(actionClass, condition);
	}

	public List<Entry> getSelectedEntries() {
		List<Entry> entries = new ArrayList<>();
		TreePath[] paths = getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				entries.add((Entry) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
			}
		}
		return entries;
	}

	/**
	 * @return the registered actions whose condition holds for the selected entries, as the context menu offers them
	 */
	public synchronized List<AbstractRepositoryAction<?>> createContextMenuActions() {
		List<AbstractRepositoryAction<?>> actions = new ArrayList<>();
		List<Entry> selected = getSelectedEntries();
		for (Map.Entry<Class<? extends AbstractRepositoryAction<?>>, RepositoryActionCondition> action : REPOSITORY_ACTIONS.entrySet()) {
			if (action.getValue().evaluateCondition(selected)) {
				try {
					actions.add(action.getKey().getConstructor(RepositoryTree.class).newInstance(this));
				} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
					throw new IllegalStateException("Cannot create the repository action " + action.getKey().getName(), e);
				}
			}
		}
		return actions;
	}

	private static DefaultMutableTreeNode createNode(Folder folder) throws RepositoryException {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(folder);
		for (Folder subfolder : folder.getSubfolders()) {
			node.add(createNode(subfolder));
		}
		for (Entry entry : folder.getDataEntries()) {
			node.add(new DefaultMutableTreeNode(entry, false));
		}
		return node;
	}
}
