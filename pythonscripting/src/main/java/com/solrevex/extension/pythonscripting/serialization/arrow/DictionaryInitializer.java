package com.solrevex.extension.pythonscripting.serialization.arrow;

import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.Dictionary;
import com.solrevex.belt.table.Table;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.dictionary.DictionaryProvider;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.DictionaryEncoding;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;

/**
 * Creates the dictionary vectors of dictionary-encoded nominal columns and registers them at the dictionary provider.
 */
public class DictionaryInitializer {

    private final BufferAllocator allocator;
    private final DictionaryProvider.MapDictionaryProvider dictionaryProvider;

    public DictionaryInitializer(BufferAllocator allocator, DictionaryProvider.MapDictionaryProvider dictionaryProvider) {
        this.allocator = allocator;
        this.dictionaryProvider = dictionaryProvider;
    }

    /**
     * Schema fields must line up by index with table columns. The returned vectors are also held
     * by the provider and must be released via closeDictionaryVectors.
     */
    public List<ValueVector> initializeDictionaries(Table table, Schema schema) {
        List<ValueVector> dictionaryVectors = new ArrayList<>();
        for (int i = 0; i < table.width(); i++) {
            ColumnType<?> columnType = table.select().columns().get(i).type();
            Field arrowField = schema.getFields().get(i);
            if (isNominalNonUtf8Column(columnType, arrowField)) {
                processNominalColumn(table, arrowField, i, dictionaryVectors);
            }
        }
        return dictionaryVectors;
    }

    private boolean isNominalNonUtf8Column(ColumnType<?> columnType, Field arrowField) {
        // Nominal columns sent as Utf8 carry plain strings and need no dictionary.
        return ColumnType.NOMINAL.equals(columnType) && !(arrowField.getType() instanceof ArrowType.Utf8);
    }

    private void processNominalColumn(Table table, Field arrowField, int columnIndex, List<ValueVector> dictionaryVectors) {
        Dictionary mapping = table.select().columns().get(columnIndex).getDictionary();
        FieldVector dictionaryVector = getDictionaryVector(mapping, arrowField);
        if (dictionaryVector != null) {
            addDictionaryToProvider(arrowField, dictionaryVector, dictionaryVectors);
        }
    }

    private FieldVector getDictionaryVector(Dictionary mapping, Field arrowField) {
        // A column without a dictionary gets no dictionary vector.
        if (mapping == null) {
            return null;
        }
        if (mapping.size() > 0) {
            return createDictionary(mapping);
        }
        // An empty dictionary gets a one-entry placeholder so the encoded field still has a
        // dictionary registered.
        if (mapping.size() == 0 && !containsNonNullValues(mapping)) {
            return createPlaceholderDictionaryVector(arrowField);
        }
        return null;
    }

    private void addDictionaryToProvider(Field arrowField, FieldVector dictionaryVector, List<ValueVector> dictionaryVectors) {
        DictionaryEncoding dictEncoding = arrowField.getDictionary();
        // A field without dictionary encoding gets no registration, because the provider keys
        // dictionaries by encoding id.
        if (dictEncoding != null) {
            dictionaryProvider.put(new org.apache.arrow.vector.dictionary.Dictionary(dictionaryVector, dictEncoding));
            dictionaryVectors.add(dictionaryVector);
        }
    }

    private VarCharVector createDictionary(Dictionary mapping) {
        int valueCount = mapping.size();
        byte[][] encoded = new byte[valueCount][];
        int totalBytes = 0;

        // the values of the belt dictionary start at index 1
        for (int i = 0; i < valueCount; i++) {
            // Arrow position i holds belt index i + 1, so belt entries 1..3 become Arrow entries
            // 0..2. The integer codes of the column must follow the same shift.
            String value = mapping.get(i + 1);
            if (value != null) {
                byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
                totalBytes += utf8.length;
                encoded[i] = utf8;
            } else {
                encoded[i] = null;
            }
        }

        VarCharVector dictionaryVector = new VarCharVector("dictionary", allocator);
        // Both passes exist so the data buffer is sized once with the exact UTF-8 byte total,
        // which lets set be used instead of setSafe. For example, "ab" and "c" give 3 bytes for 2
        // values.
        dictionaryVector.allocateNew(totalBytes, valueCount);

        for (int i = 0; i < valueCount; i++) {
            byte[] utf8 = encoded[i];
            if (utf8 != null) {
                dictionaryVector.set(i, utf8);
            } else {
                dictionaryVector.setNull(i);
            }
        }

        // Without this the vector reports zero entries regardless of what was written.
        dictionaryVector.setValueCount(valueCount);
        return dictionaryVector;
    }

    // single-entry dictionary for columns without any values
    private VarCharVector createPlaceholderDictionaryVector(Field arrowField) {
        String placeholderValue = "unknown";
        VarCharVector vector = new VarCharVector(arrowField.getName(), allocator);
        vector.allocateNewSafe();
        vector.setSafe(0, placeholderValue.getBytes(StandardCharsets.UTF_8));
        vector.setValueCount(1);
        return vector;
    }

    private boolean containsNonNullValues(Dictionary mapping) {
        for (int i = 0; i < mapping.size(); i++) {
            if (mapping.get(i) != null) {
                return true;
            }
        }
        return false;
    }

    public void closeDictionaryVectors(List<ValueVector> dictionaryVectors) {
        for (ValueVector vector : dictionaryVectors) {
            vector.close();
        }
    }
}
