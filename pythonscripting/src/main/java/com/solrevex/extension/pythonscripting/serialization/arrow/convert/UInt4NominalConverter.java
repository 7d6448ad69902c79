/*
 * Binds the shared nominal converter to Arrow UINT4 columns, handing the dictionaries map to the
 * base class and moving int codes in and out of unsigned 32-bit cells.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import com.solrevex.example.table.NominalMapping;

import java.util.Map;

import org.apache.arrow.vector.UInt4Vector;
import org.apache.arrow.vector.types.Types;

public class UInt4NominalConverter extends AbstractNominalConverter<UInt4Vector> {

    public UInt4NominalConverter(Map<String, NominalMapping> dictionaries) {
        super(Types.MinorType.UINT4.getType(), dictionaries, UInt4Vector.class);
    }

    @Override
    protected int getIntegerValue(UInt4Vector vector, int index) {
        return vector.get(index);
    }

    @Override
    protected void setIntegerValue(UInt4Vector vector, int index, int value) {
        // setSafe grows the vector's buffers when index lies past the current capacity, so rows
        // can be written without allocating first.
        vector.setSafe(index, value);
    }
}
