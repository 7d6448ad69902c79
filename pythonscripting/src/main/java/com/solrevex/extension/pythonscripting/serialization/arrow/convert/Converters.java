/*
 * Acts as one shared registry that hands each Arrow vector or table column to the first registered
 * converter that accepts it. It then delegates either reading an Arrow batch into a table builder
 * or writing a slice of a column into an Arrow vector. Converters are tried in the order the
 * constructor adds them, so when two accept the same field the earlier one wins. readDictionaries
 * has to run for the current schema before reading dictionary-encoded fields, because it refills
 * the name-to-mapping map that the nominal converters hold. Since this is an enum singleton, every
 * caller shares that map.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.example.table.NominalMapping;
import com.solrevex.example.table.PolynominalMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.dictionary.Dictionary;
import org.apache.arrow.vector.types.pojo.DictionaryEncoding;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;

public enum Converters {
	INSTANCE;

	/**
	 * Keyed by Arrow field name. The nominal converters get this same map object, so clearing and
	 * refilling it here changes what they see without re-creating them.
	 */
	private final Map<String, NominalMapping> dictionaries = new HashMap<>();
	private final List<Converter> converterList = new ArrayList<>();

	Converters() {
		addConverters(
				new TextConverter(),
				new TextNominalSpecialConverter(),
				new TextListConverter(),
				new TextSetConverter());

		addConverters(
				new RealConverter(),
				new RealArrayConverter(),
				new BoolConverter(),
				new BigIntConverter(),
				new IntConverter(),
				new SmallIntConverter(),
				new UInt1Converter(),
				new UInt2Converter(),
				new UInt4Converter(),
				new UInt8Converter(),
				new TinyIntConverter());

		// These converters share the dictionaries map, so they see whatever readDictionaries last
		// put into it.
		addConverters(
				new IntNominalConverter(dictionaries),
				new SmallIntNominalConverter(dictionaries),
				new UInt1NominalConverter(dictionaries),
				new UInt2NominalConverter(dictionaries),
				new UInt4NominalConverter(dictionaries),
				new TinyIntNominalConverter(dictionaries));

		addConverters(
				new DateTimeSecConverter(),
				new DateTimeNanoConverter(),
				new TimeConverter(),
				new DateDayConverter());
	}

	private void addConverters(Converter... converters) {
		Collections.addAll(converterList, converters);
	}

	/**
	 * Clearing first drops mappings left over from an earlier schema, so a reused field name does
	 * not keep stale values; each top-level field and its children are then walked by
	 * readDictionary.
	 */
	public void readDictionaries(Schema schema, Map<Long, Dictionary> arrowDictionaries) {
		this.dictionaries.clear();
		for (Field field : schema.getFields()) {
			readDictionary(field, arrowDictionaries);
		}
	}

	/**
	 * Stops at the first converter whose canRead accepts the field; if none does, it throws and
	 * adds nothing to the table builder for this vector.
	 */
	public void readBatch(FieldVector vec, TableBuilder tableBuilder) {
		for (Converter converter : converterList) {
			 if (converter.canRead(vec.getField())) {
				 converter.readBatch(vec, tableBuilder);
				 return;
			 }
		}
		throw new IllegalArgumentException("No converter found for reading " + vec.getField());
	}

	/**
	 * Same first-match rule as readBatch, but decided by both the column and the target field, so
	 * for example a nominal column reaches TextConverter only when the target field is Utf8.
	 */
	public void writeBatch(Column col, FieldVector vec, int offset, int nRows) {
		for (Converter converter : converterList) {
			if (converter.canWrite(col, vec.getField())) {
			 	converter.writeBatch(col, vec, offset, nRows);
			 	return;
			}
		}
		throw new IllegalArgumentException("No converter found for writing column of type " + col.type());
	}

	/**
	 * Recurses into children, registering a nested dictionary under the child field's own name; a
	 * field whose dictionary id has no entry in arrowDictionaries is skipped without error.
	 */
	private void readDictionary(Field field, Map<Long, Dictionary> arrowDictionaries) {
		DictionaryEncoding dictEncoding = field.getDictionary();
		if (dictEncoding != null) {
			Dictionary dictionary = arrowDictionaries.get(dictEncoding.getId());
			if (dictionary != null) {
				FieldVector vector = dictionary.getVector();

				NominalMapping mapping = new PolynominalMapping();
				int valueCount = vector.getValueCount();
				// Entries are mapped in dictionary index order, so the mapping is built in the
				// same order as the Arrow dictionary.
				for (int i = 0; i < valueCount; i++) {
					Object value = vector.getObject(i);
					if (value != null) {
						mapping.mapString(value.toString());
					} else {
						mapping.mapString(""); // Provide an empty string for null values
					}
				}
				this.dictionaries.put(field.getName(), mapping);
			}
		}
		for (Field childField : field.getChildren()) {
			readDictionary(childField, arrowDictionaries);
		}
	}
}
