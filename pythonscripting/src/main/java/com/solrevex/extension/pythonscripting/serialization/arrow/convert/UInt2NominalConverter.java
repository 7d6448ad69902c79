/*
 * Binds the shared nominal converter to Arrow UINT2 columns, passing the dictionaries map to the
 * base class as given, while codes travel as int through the two hooks.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.example.table.NominalMapping;

import java.util.Map;

import org.apache.arrow.vector.UInt2Vector;
import org.apache.arrow.vector.types.Types;

public class UInt2NominalConverter extends AbstractNominalConverter<UInt2Vector> {

    public UInt2NominalConverter(Map<String, NominalMapping> dictionaries) {
        super(Types.MinorType.UINT2.getType(), dictionaries, UInt2Vector.class);
    }

    @Override
    protected int getIntegerValue(UInt2Vector vector, int index) {
        // The unsigned 16-bit cell comes back as a value from 0 to 65535, never negative.
        return vector.get(index);
    }

    @Override
    protected void setIntegerValue(UInt2Vector vector, int index, int value) {
        vector.setSafe(index, value);
    }
}
