/*
 * Binds the shared nominal converter to Arrow TINYINT columns, handing the dictionaries map to the
 * base class unchanged, while the hooks move integer codes in and out of signed 8-bit cells.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.example.table.NominalMapping;

import java.util.Map;

import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.types.Types;

public class TinyIntNominalConverter extends AbstractNominalConverter<TinyIntVector> {

    public TinyIntNominalConverter(Map<String, NominalMapping> dictionaries) {
        super(Types.MinorType.TINYINT.getType(), dictionaries, TinyIntVector.class);
    }

    @Override
    protected int getIntegerValue(TinyIntVector vector, int index) {
        return vector.get(index);
    }

    @Override
    protected void setIntegerValue(TinyIntVector vector, int index, int value) {
        // A code above 127 wraps, so 200 is stored as -56.
        vector.setSafe(index, (byte) value);
    }
}
