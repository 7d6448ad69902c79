/*
 * Supplies 16-bit Arrow small-int vectors as the integer storage for the shared nominal
 * conversion, passing the dictionaries map to it.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.example.table.NominalMapping;

import java.util.Map;

import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.types.Types;

public class SmallIntNominalConverter extends AbstractNominalConverter<SmallIntVector> {

	public SmallIntNominalConverter(Map<String, NominalMapping> dictionaries) {
		super(Types.MinorType.SMALLINT.getType(), dictionaries, SmallIntVector.class);
	}

	@Override
	protected int getIntegerValue(SmallIntVector vector, int i) {
		return vector.get(i);
	}

	@Override
	protected void setIntegerValue(SmallIntVector vector, int i, int value) {
		// The short cast keeps only the low 16 bits, so an index of 32768 would be stored as
		// -32768.
		vector.setSafe(i, (short) value);
	}
}
