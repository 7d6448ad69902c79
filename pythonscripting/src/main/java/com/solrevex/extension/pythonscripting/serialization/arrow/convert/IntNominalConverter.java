/*
 * Supplies 32-bit Arrow int vectors as the integer storage for the shared nominal conversion,
 * passing the dictionaries map to it.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.example.table.NominalMapping;

import java.util.Map;

import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.types.Types;

public class IntNominalConverter extends AbstractNominalConverter<IntVector> {

	public IntNominalConverter(Map<String, NominalMapping> dictionaries) {
		super(Types.MinorType.INT.getType(), dictionaries, IntVector.class);
	}

	@Override
	protected int getIntegerValue(IntVector vector, int i) {
		return vector.get(i);
	}

	@Override
	protected void setIntegerValue(IntVector vector, int i, int value) {
		// setSafe grows the vector when i lies beyond its current capacity.
		vector.setSafe(i, value);
	}
}
