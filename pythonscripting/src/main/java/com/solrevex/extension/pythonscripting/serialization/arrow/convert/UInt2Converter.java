/*
 * Binds the shared integer converter to Arrow UINT2 columns, reading and writing unsigned 16-bit
 * cells through long values.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.UInt2Vector;
import org.apache.arrow.vector.types.Types;

public class UInt2Converter extends AbstractIntegerConverter<UInt2Vector> {

    public UInt2Converter() {
        super(Types.MinorType.UINT2.getType(), UInt2Vector.class);
    }

    @Override
    protected long getIntegerValue(UInt2Vector vector, int index) {
        return vector.get(index);
    }

    @Override
    protected void setIntegerValue(UInt2Vector vector, int index, long value) {
        // The cast keeps only the low 16 bits, so 70000 is stored as 4464.
        vector.setSafe(index, (short) value);
    }
}
