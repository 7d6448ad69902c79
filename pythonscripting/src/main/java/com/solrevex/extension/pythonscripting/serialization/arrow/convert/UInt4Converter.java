/*
 * Adapts Arrow unsigned 32-bit vectors to the shared integer conversion.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.UInt4Vector;
import org.apache.arrow.vector.types.Types;

public class UInt4Converter extends AbstractIntegerConverter<UInt4Vector> {

    public UInt4Converter() {
        super(Types.MinorType.UINT4.getType(), UInt4Vector.class);
    }

    @Override
    protected long getIntegerValue(UInt4Vector vector, int index) {
        // The mask widens the signed int to its unsigned value, so a stored -1 reads as
        // 4,294,967,295.
        return vector.get(index) & UInt4Vector.PROMOTION_MASK;
    }

    @Override
    protected void setIntegerValue(UInt4Vector vector, int index, long value) {
        vector.setSafe(index, (int) value);
    }
}
