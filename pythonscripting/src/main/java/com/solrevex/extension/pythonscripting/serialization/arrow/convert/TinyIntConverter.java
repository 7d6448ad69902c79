/*
 * Binds the shared integer converter to Arrow TINYINT columns, passing the type and vector class
 * upward and supplying hooks that read and write signed 8-bit cells as long.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.types.Types;

public class TinyIntConverter extends AbstractIntegerConverter<TinyIntVector> {

    public TinyIntConverter() {
        super(Types.MinorType.TINYINT.getType(), TinyIntVector.class);
    }

    @Override
    protected long getIntegerValue(TinyIntVector vector, int index) {
        return vector.get(index);
    }

    @Override
    protected void setIntegerValue(TinyIntVector vector, int index, long value) {
        // The cast keeps only the low 8 bits, so 300 is stored as 44.
        vector.setSafe(index, (byte) value);
    }
}
