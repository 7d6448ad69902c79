/*
 * Supplies 16-bit Arrow small-int vectors to the shared integer conversion, with read values
 * widened to long.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.types.Types;

public class SmallIntConverter extends AbstractIntegerConverter<SmallIntVector> {

	public SmallIntConverter() {
		super(Types.MinorType.SMALLINT.getType(), SmallIntVector.class);
	}

	@Override
	protected long getIntegerValue(SmallIntVector vector, int i) {
		return vector.get(i);
	}

	@Override
	protected void setIntegerValue(SmallIntVector vector, int i, long value) {
		// The short cast keeps only the low 16 bits, so 70000 is written as 70000 - 65536 = 4464.
		vector.setSafe(i, (short) value);
	}
}
