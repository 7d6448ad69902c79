/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.column.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable list of texts, the value of a text-list column.
 */
public final class TextList implements Iterable<String> {

	private final List<String> texts;

	public TextList(List<String> texts) {
		this.texts = Collections.unmodifiableList(new ArrayList<>(texts));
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
