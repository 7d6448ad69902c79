/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column.type;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An immutable set of texts, the value of a text-set column; duplicates are dropped, the first order kept.
 */
public final class TextSet implements Iterable<String> {

	private final Set<String> texts;

	public TextSet(List<String> texts) {
		this.texts = Collections.unmodifiableSet(new LinkedHashSet<>(texts));
	}

	@Override
	public Iterator<String> iterator() {
		return texts.iterator();
	}

	@Override
	public String toString() {
		return texts.toString();
	}
}
