/*
 * Plugs 32-bit Arrow int vectors into the shared integer conversion, with read values widened to
 * long.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.types.Types;

public class IntConverter extends AbstractIntegerConverter<IntVector> {

	public IntConverter() {
		super(Types.MinorType.INT.getType(), IntVector.class);
	}

	@Override
	protected long getIntegerValue(IntVector vector, int i) {
		return vector.get(i);
	}

	@Override
	protected void setIntegerValue(IntVector vector, int i, long value) {
		// The int cast keeps only the low 32 bits, so written values must lie in int range.
		vector.setSafe(i, (int)value);
	}
}
