/*
 * Adapts Arrow unsigned 8-bit vectors to the shared integer conversion by reading and writing
 * single values.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.UInt1Vector;
import org.apache.arrow.vector.types.Types;

public class UInt1Converter extends AbstractIntegerConverter<UInt1Vector> {

    public UInt1Converter() {
        super(Types.MinorType.UINT1.getType(), UInt1Vector.class);
    }

    @Override
    protected long getIntegerValue(UInt1Vector vector, int index) {
        // The mask undoes sign extension of the stored byte, so a stored 0xC8 reads as 200 rather
        // than -56.
        return vector.get(index) & UInt1Vector.PROMOTION_MASK;
    }

    @Override
    protected void setIntegerValue(UInt1Vector vector, int index, long value) {
        vector.setSafe(index, (short) value);
    }
}
