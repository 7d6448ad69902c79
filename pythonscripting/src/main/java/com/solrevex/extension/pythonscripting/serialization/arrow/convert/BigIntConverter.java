/*
 * Adapts the integer converter base class to 64-bit Arrow BigInt vectors by reading and writing
 * longs directly.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.types.Types;

public class BigIntConverter extends AbstractIntegerConverter<BigIntVector> {

	public BigIntConverter() {
		super(Types.MinorType.BIGINT.getType(), BigIntVector.class);
	}

	@Override
	protected long getIntegerValue(BigIntVector vector, int index) {
		return vector.get(index);
	}

	@Override
	protected void setIntegerValue(BigIntVector vector, int index, long value) {
		// setSafe is used instead of set so that Arrow grows the vector's buffers when the index
		// is past its current capacity.
		vector.setSafe(index, value);
	}
}
