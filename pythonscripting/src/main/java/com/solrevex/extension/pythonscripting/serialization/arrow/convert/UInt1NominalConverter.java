/*
 * Adapts Arrow unsigned 8-bit vectors to the shared nominal conversion by moving integer codes
 * between the vector and the column.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.example.table.NominalMapping;

import java.util.Map;

import org.apache.arrow.vector.UInt1Vector;
import org.apache.arrow.vector.types.Types;

public class UInt1NominalConverter extends AbstractNominalConverter<UInt1Vector> {

    public UInt1NominalConverter(Map<String, NominalMapping> dictionaries) {
        super(Types.MinorType.UINT1.getType(), dictionaries, UInt1Vector.class);
    }

    @Override
    protected int getIntegerValue(UInt1Vector vector, int index) {
        // Masking keeps codes in the range 0 to 255. Without it, codes above 127 would read as
        // negative.
        return vector.get(index) & UInt1Vector.PROMOTION_MASK;
    }

    @Override
    protected void setIntegerValue(UInt1Vector vector, int index, int value) {
        vector.setSafe(index, (byte) value);
    }
}
