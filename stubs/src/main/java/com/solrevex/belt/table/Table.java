/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.util.ColumnMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable table: labelled columns of one height, with meta data (roles, annotations, references) per label.
 */
public final class Table {

	private final List<String> labels;
	private final List<Column> columns;
	private final Map<String, List<ColumnMetaData>> metaData;
	private final int height;

	Table(List<String> labels, List<Column> columns, Map<String, List<ColumnMetaData>> metaData, int height) {
		this.labels = Collections.unmodifiableList(new ArrayList<>(labels));
		this.columns = Collections.unmodifiableList(new ArrayList<>(columns));
		this.metaData = metaData;
		this.height = height;
	}

	public int width() {
		return columns.size();
	}

	public int height() {
		return height;
	}

	public Column column(int index) {
		return columns.get(index);
	}

	/**
	 * @return the column with the label, {@code null} if there is none
	 */
	public Column column(String label) {
		int index = labels.indexOf(label);
		return index < 0 ? null : columns.get(index);
	}

	public String label(int index) {
		return labels.get(index);
	}

	public List<String> labels() {
		return labels;
	}

	/**
	 * @return a table of the columns with these labels, in this order, with their meta data
	 * @throws IllegalArgumentException if a label is not in the table
	 */
	public Table columns(List<String> selectedLabels) {
		List<Column> selected = new ArrayList<>();
		Map<String, List<ColumnMetaData>> selectedMetaData = new HashMap<>();
		for (String label : selectedLabels) {
			Column column = column(label);
			if (column == null) {
				throw new IllegalArgumentException("No column with label " + label);
			}
			selected.add(column);
			selectedMetaData.put(label, metaData.getOrDefault(label, Collections.emptyList()));
		}
		return new Table(selectedLabels, selected, selectedMetaData, height);
	}

	public ColumnSelector select() {
		return new ColumnSelector(columns);
	}

	/**
	 * @return the meta data of the given class attached to the column with the label, empty if none
	 */
	public <T extends ColumnMetaData> List<T> getMetaData(String label, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (ColumnMetaData data : metaData.getOrDefault(label, Collections.emptyList())) {
			if (type.isInstance(data)) {
				result.add(type.cast(data));
			}
		}
		return result;
	}

	Map<String, List<ColumnMetaData>> metaData() {
		return metaData;
	}
}
