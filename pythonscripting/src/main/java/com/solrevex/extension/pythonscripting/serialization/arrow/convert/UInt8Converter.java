/*
 * Binds the shared integer converter to Arrow UINT8 columns, where the 64-bit cell and the hooks'
 * long have the same width, so neither direction casts.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.UInt8Vector;
import org.apache.arrow.vector.types.Types;

public class UInt8Converter extends AbstractIntegerConverter<UInt8Vector> {

    public UInt8Converter() {
        super(Types.MinorType.UINT8.getType(), UInt8Vector.class);
    }

    @Override
    protected long getIntegerValue(UInt8Vector vector, int index) {
        return vector.get(index);
    }

    @Override
    protected void setIntegerValue(UInt8Vector vector, int index, long value) {
        vector.setSafe(index, value);
    }
}
