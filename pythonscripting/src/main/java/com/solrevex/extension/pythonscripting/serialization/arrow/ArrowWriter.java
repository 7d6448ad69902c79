package com.solrevex.extension.pythonscripting.serialization.arrow;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.table.Table;
import com.solrevex.extension.pythonscripting.serialization.arrow.convert.Converters;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.IntStream;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.dictionary.DictionaryProvider;
import org.apache.arrow.vector.ipc.ArrowFileWriter;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;

/**
 * Provides functionality to serialize data of {@link Table} objects
 * into Apache Arrow format and write it to streams or files.
 * <p>
 * This class enables conversion and streaming or file serialization
 * of Table data, supporting write operations
 * to an {@link OutputStream} or a file {@link Path}.
 */
public class ArrowWriter {

    // default maximum number of rows in one batch if not limited by BATCH_MAX_CELLS
    private static final int BATCH_DEFAULT_ROWS = 512;
    // Maximum number of cells (data items) contained in one batch
    private static final int BATCH_MAX_CELLS = 16 * 1024;
    /**
     * Maximum value length of columns of {@link ColumnType#NOMINAL nominal} type to be stored in {@link VectorSchemaRoot} as dictionary-encoded.
     */
    public static final int NOMINAL_VALUE_LENGTH_THRESHOLD = 512;
    /**
     * Value length budget of one batch; limits the number of rows per batch for columns with long values.
     */
    private static final int ARROW_VARCHAR_MAX_LENGTH = 32768;

    public static final String RM_TYPE = "rm_type";

    // Input data to be written
    private Table table;

    // Schema of the input data
    private Schema schema;

    // Memory management resources
    private final BufferAllocator allocator;

    // Provider for dictionary-encoded data
    private final DictionaryProvider.MapDictionaryProvider dictionaryProvider;

    // map the maximum length of each column
    private final Map<Integer, Integer> maxValueLengthForColumns = new HashMap<>();

    // A helper class that maps the object type to Arrow type.
    private final ColumnTypeMapper columnTypeMapper;

    // A helper class that initializes dictionary vectors.
    private final DictionaryInitializer dictionaryInitializer;

    /**
     * Initializes the ArrowWriter with necessary resources.
     */
    public ArrowWriter() {
        allocator = new RootAllocator(Long.MAX_VALUE);
        dictionaryProvider = new DictionaryProvider.MapDictionaryProvider();
        columnTypeMapper = new ColumnTypeMapper();
        dictionaryInitializer = new DictionaryInitializer(allocator, dictionaryProvider);
    }

    /**
     * Sets the input data and computes the corresponding schema.
     *
     * @param table the SolreVex Table data that should be serialized
     */
    public void setTable(Table table) {
        this.table = table;
        this.schema = createSchema(this.table);
    }

    /**
     * Writes the data to an Arrow file at the specified path.
     *
     * @param filePath the path to the file where the data should be written
     * @throws IOException If an I/O error occurs during file writing
     */
    public void writeArrowToFile(Path filePath) throws IOException {
        List<ValueVector> dictionaryVectors = dictionaryInitializer.initializeDictionaries(table, schema);

        try (FileChannel fileChannel = FileChannel.open(filePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
             VectorSchemaRoot root = VectorSchemaRoot.create(schema, allocator);
             ArrowFileWriter writer = new ArrowFileWriter(root, dictionaryProvider, fileChannel)) {
            writer.start();
            writeArrowData(writer, root, "file: " + filePath);
            writer.end();
            LogService.getRoot().info(() -> String.format("Successfully serialized VectorSchemaRoot to Arrow file: %s", filePath));
        } catch (IOException e) {
            LogService.getRoot().log(Level.SEVERE, "Error serializing VectorSchemaRoot to Arrow file: " + filePath, e);
            throw e;
        } finally {
            // Close each VarCharVector to release its resources
            dictionaryInitializer.closeDictionaryVectors(dictionaryVectors);
        }
    }

    /**
     * Writes the data to an Arrow stream.
     *
     * @param stream The output stream where the data should be written
     * @throws IOException If an I/O error occurs during stream writing
     */
    public void writeArrowToStream(OutputStream stream) throws IOException {
        // initialize vectors for NOMINAL-DictionaryEncoded columns to correctly initialize dictionaries in the provider
        List<ValueVector> dictionaryVectors = dictionaryInitializer.initializeDictionaries(table, schema);

        LogService.getRoot().log(Level.INFO, "Starting serialization of VectorSchemaRoot to Arrow stream.");
        try (VectorSchemaRoot root = VectorSchemaRoot.create(schema, allocator);
             ArrowStreamWriter writer = new ArrowStreamWriter(root, dictionaryProvider, stream)) {
            writer.start();
            writeArrowData(writer, root, "stream");
            writer.end();
            LogService.getRoot().log(Level.INFO, "Successfully serialized VectorSchemaRoot to Arrow stream.");
        } catch (IOException e) {
            LogService.getRoot().log(Level.SEVERE, "Error serializing VectorSchemaRoot to Arrow stream.", e);
            throw e;
        } finally {
            // Close each VarCharVector to release its resources
            dictionaryInitializer.closeDictionaryVectors(dictionaryVectors);
        }
    }

    /**
     * Creates a schema based on the input data.
     *
     * @return the generated Arrow schema
     */
    private Schema createSchema(Table table) {
        List<Field> fields = new ArrayList<>(table.width());
        for (int columnIndex = 0; columnIndex < table.width(); columnIndex++) {
            fields.add(columnTypeMapper.mapColumnType(table, columnIndex, maxValueLengthForColumns));
        }
        return new Schema(fields, null);
    }

    /**
     * Determines the maximum number of rows that can be processed in a single batch,
     * ensuring that the total number of cells does not exceed the specified limits.
     *
     * @return the maximum number of rows per batch
     */
    private int rowsPerBatch() {
        int maxGlobalValueLength = 1;
        for (int i = 0; i < table.width(); i++) {
            int maxValueLength = maxValueLengthForColumns.getOrDefault(i, 1);
            if (maxGlobalValueLength < maxValueLength) {
                maxGlobalValueLength = maxValueLength;
            }
        }
        int tableWidth = table.width();
        if (tableWidth == 0) {
            return 1;
        } else {
            // at least one row, however long its values
            return Math.max(1, Math.min(
                    Math.min(BATCH_DEFAULT_ROWS, BATCH_MAX_CELLS / tableWidth),
                    ARROW_VARCHAR_MAX_LENGTH / maxGlobalValueLength
            ));
        }
    }

    /**
     * Writes data to a arrow target in batches.
     *
     * @param writer     The Arrow writer to use for writing data.
     * @param root       The VectorSchemaRoot containing the data to write.
     * @param logTarget  A string indicating the target of the write operation (e.g., "file" or "stream").
     * @throws IOException If an I/O error occurs during writing.
     */
    private void writeArrowData(org.apache.arrow.vector.ipc.ArrowWriter writer, VectorSchemaRoot root, String logTarget) throws IOException {
        try {
            int totalRows = table.height();
            int maxRowsPerBatch = rowsPerBatch();
            for (int rowsWritten = 0; rowsWritten < totalRows;) {
                int rowsInBatch = Math.min(maxRowsPerBatch, totalRows - rowsWritten);
                root.allocateNew();
                root.setRowCount(rowsInBatch);
                writeToArrowVectorInBatch(root, rowsWritten, rowsInBatch);
                writer.writeBatch();
                root.clear(); // clear the vectors before the next batch
                rowsWritten += rowsInBatch;
            }
        } catch (IOException e) {
            LogService.getRoot().log(Level.SEVERE, "Error during batch writing to " + logTarget, e);
            throw e;
        }
    }

    /**
     * Writes a batch of data from the table to the corresponding Arrow vectors.
     * @param root The VectorSchemaRoot containing the columns to write to.
     * @param offset The starting row index of the batch to write.
     * @param rowsInBatch The number of rows to include in this batch.
     */
    private void writeToArrowVectorInBatch(VectorSchemaRoot root, int offset, int rowsInBatch) {
        IntStream.range(0, table.width()).parallel().forEach(i -> {
            Column column = table.select().columns().get(i);
            ColumnType<?> columnType = column.type();
            FieldVector vector = root.getVector(table.label(i));
            vector.allocateNew();
            vector.setValueCount(rowsInBatch);

            try {
                Converters.INSTANCE.writeBatch(column, vector, offset, rowsInBatch);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("No converter found for column '" + vector.getField().getName() + "' of type '" + columnType + "'", e);
            }
            vector.setValueCount(rowsInBatch);
        });
    }

    /**
     * Releases all resources associated with this writer.
     */
    public void close() {
        allocator.close();
    }
}
