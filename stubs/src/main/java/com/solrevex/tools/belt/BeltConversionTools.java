/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools.belt;

import com.solrevex.adaption.belt.ContextAdapter;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NominalBuffer;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;

import java.util.Iterator;
import java.util.Locale;

/**
 * Converts between the studio's example sets and belt tables.
 */
public final class BeltConversionTools {

	private BeltConversionTools() {
	}

	/**
	 * @return the object as a table, {@code null} if it is neither a table nor an example set. An example set's
	 * attributes become columns in their order, nominal ones nominal, the others real; a special attribute's role
	 * becomes the column role of that name, else {@link ColumnRole#METADATA}.
	 */
	public static IOTable asIOTableOrNull(IOObject object, SequentialConcurrencyContext context) {
		if (!(object instanceof ExampleSet)) {
			return object instanceof IOTable ? (IOTable) object : null;
		}
		ExampleSet exampleSet = (ExampleSet) object;
		TableBuilder builder = Builders.newTableBuilder(exampleSet.size());
		Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			int row = 0;
			if (attribute.isNominal()) {
				NominalBuffer buffer = Buffers.nominalBuffer(exampleSet.size(), attribute.getMapping().getValues().size());
				for (Example example : exampleSet) {
					double value = example.getValue(attribute);
					buffer.set(row++, Double.isNaN(value) ? null : attribute.getMapping().mapIndex((int) value));
				}
				builder.add(attribute.getName(), buffer.toColumn());
			} else {
				NumericBuffer buffer = Buffers.realBuffer(exampleSet.size());
				for (Example example : exampleSet) {
					buffer.set(row++, example.getValue(attribute));
				}
				builder.add(attribute.getName(), buffer.toColumn());
			}
			if (role.isSpecial()) {
				builder.addMetaData(attribute.getName(), toColumnRole(role.getSpecialName()));
			}
		}
		return new IOTable(builder.build(ContextAdapter.adapt(context)));
	}

	private static ColumnRole toColumnRole(String specialName) {
		try {
			return ColumnRole.valueOf(specialName.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return ColumnRole.METADATA;
		}
	}
}
