/*
 * Plain stand-in for the SolreVex studio's interface of the same name, which can't be had here.
 */
package com.solrevex.repository;

import java.util.List;

/**
 * Decides whether a repository action is offered for the selected entries.
 */
public interface RepositoryActionCondition {

	boolean evaluateCondition(List<Entry> entryList);
}
