/*
 * Reads tabular data from the Arrow stream stored under the "arrow" key and returns it as an
 * IOTable. deserialize opens the reader, and processArrowStream then picks one of three results. A
 * schema with no fields gives a table with no columns. Fields with no record batch give zero-row
 * nominal columns. Otherwise dictionaries are read once, each batch becomes its own Belt table,
 * and the tables are appended. Within a batch, every field vector goes through the shared
 * Converters instance, and then the rm_role, rm_annotation and rm_reference metadata is attached
 * to the new column.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.table.Appender;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.belt.util.Belt;
import com.solrevex.belt.util.ColumnAnnotation;
import com.solrevex.belt.util.ColumnReference;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.pythonscripting.serialization.Deserializer;
import com.solrevex.extension.pythonscripting.serialization.arrow.convert.Converters;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.tools.LogService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamReader;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;

/**
 * Class to deserialize resources from Arrow format.
 * Produces an IOTable.
 */
public class TabularDataToArrowDeserializer implements Deserializer {

	@Override
	public IOObject deserialize(Map<String, InputStream> streams, @Nullable Operator operator) throws IOException, UserError {
		validateStreams(streams);
		InputStream arrowInputStream = getArrowInputStream(streams);

		LogService.getRoot().log(Level.INFO, "Starting deserialization process.");

		// Resources close in reverse order: reader, then allocator, then the buffered stream,
		// which also closes the stream taken from the map. The allocator limit is Long.MAX_VALUE,
		// so memory is effectively unbounded.
		try (InputStream inputStream = arrowInputStream;
			 BufferAllocator allocator = new RootAllocator(Long.MAX_VALUE);
			 ArrowStreamReader arrowReader = new ArrowStreamReader(inputStream, allocator)) {

			return processArrowStream(arrowReader, operator);

		} catch (Exception e) {
			// Every failure is logged and rethrown unchanged. Java's precise rethrow lets this
			// catch-all keep the narrower IOException/UserError throws clause.
			LogService.getRoot().log(Level.INFO, String.format("An error occurred during deserialization: %s", e.getMessage()));
			throw e;
		}
	}

	// Gets the InputStream for the "arrow" extension and wraps it in a BufferedInputStream.
	// Throws an IllegalArgumentException if the InputStream is not found.
	private InputStream getArrowInputStream(Map<String, InputStream> streams) {
		InputStream arrowInputStream = streams.get("arrow");
		if (arrowInputStream == null) {
			throw new IllegalArgumentException("No InputStream found for extension 'arrow'.");
		}
		// The buffered wrapper becomes the resource owned by deserialize, so callers must not
		// close the map's stream themselves.
		return new BufferedInputStream(arrowInputStream);
	}

	// Processes the Arrow stream.
	// Validates and extracts the schema, and processes the data.
	private IOObject processArrowStream(ArrowStreamReader arrowReader, Operator operator) throws IOException, UserError {
		// The reader reuses this single root for every batch. Each loadNextBatch overwrites its
		// vectors, so a batch must be fully converted before the next load.
		VectorSchemaRoot schemaRoot = arrowReader.getVectorSchemaRoot();
		if (isSchemaEmpty(schemaRoot)) {
			return createEmptyTable();
		}

		Schema schema = schemaRoot.getSchema();

		// This first load also consumes the first batch, which processDataBatches converts before
		// loading again.
		if (!arrowReader.loadNextBatch()) {
			return createEmptyTableWithHeaders(schema);
		}

		processDictionaries(arrowReader, schema);
		List<Table> tables = processDataBatches(arrowReader, schemaRoot, operator);

		// The per-batch tables are concatenated row-wise in stream order. For example, batches of
		// 1000 and 500 rows give one 1500-row table.
		return new IOTable(Appender.append(tables, null, Belt.defaultContext()));
	}

	// Checks if the schema is empty.
	private boolean isSchemaEmpty(VectorSchemaRoot schemaRoot) {
		// A null root and a schema with zero fields are treated the same way.
		if (schemaRoot == null || schemaRoot.getSchema().getFields().isEmpty()) {
			LogService.getRoot().log(Level.INFO, "No schema found in Arrow file. Returning an entirely empty table.");
			return true;
		}
		return false;
	}

	// Creates an empty table.
	private IOObject createEmptyTable() {
		TableBuilder tableBuilder = Builders.newTableBuilder(0);
		return new IOTable(tableBuilder.build(Belt.defaultContext()));
	}

	// Creates an empty table with headers only.
	private IOObject createEmptyTableWithHeaders(Schema schema) {
		LogService.getRoot().log(Level.INFO, "No data batches found. Creating an empty table with headers only.");
		TableBuilder tableBuilder = Builders.newTableBuilder(0);
		for (Field field : schema.getFields()) {
			// The Arrow type is ignored here. Every header-only column is nominal, with zero rows
			// and an empty dictionary.
			tableBuilder.add(field.getName(), Buffers.nominalBuffer(0, 0).toColumn());
		}
		return new IOTable(tableBuilder.build(Belt.defaultContext()));
	}

	// Processes dictionaries.
	// Retrieves and processes the dictionaries from the ArrowStreamReader.
	private void processDictionaries(ArrowStreamReader arrowReader, Schema schema) throws IOException {
		// This runs once, after the first batch is loaded and before any batch is converted, so
		// the dictionaries are in place for nominal fields.
		Converters.INSTANCE.readDictionaries(schema, arrowReader.getDictionaryVectors());
	}

	// Processes data batches.
	private List<Table> processDataBatches(ArrowStreamReader arrowReader, VectorSchemaRoot schemaRoot, Operator operator) throws UserError, IOException {
		List<Table> tables = new ArrayList<>();
		int batchCount = 0;

		// A do-while is used because the first batch is already loaded. A plain while would call
		// loadNextBatch first and skip that batch.
		do {
			batchCount++;
			// The builder is sized to the current batch's row count, which can differ from batch
			// to batch.
			TableBuilder tableBuilder = Builders.newTableBuilder(schemaRoot.getRowCount());

			processBatch(schemaRoot, tableBuilder, operator);

			tables.add(tableBuilder.build(Belt.defaultContext()));

		} while (arrowReader.loadNextBatch());

		LogService.getRoot().log(Level.INFO, String.format("All data batches processed. Total batches: %d", batchCount));

		return tables;
	}

	// Processes a single batch.
	private void processBatch(VectorSchemaRoot schemaRoot, TableBuilder tableBuilder, Operator operator) throws UserError {
		// Each column is added by readFieldBatch before its metadata, because addMetaData refers
		// to the column by field name.
		for (FieldVector vector : schemaRoot.getFieldVectors()) {
			Field field = vector.getField();

			readFieldBatch(vector, tableBuilder);
			addFieldMetadata(field, tableBuilder, operator);
		}
	}

	// Reads a batch of data for a field vector and adds it to the TableBuilder.
	private void readFieldBatch(FieldVector vector, TableBuilder tableBuilder) {
		// Any IllegalArgumentException from conversion is reported as an unknown column type. The
		// original exception is kept as the cause.
		try {
			Converters.INSTANCE.readBatch(vector, tableBuilder);
		} catch (IllegalArgumentException e) {
			Field field = vector.getField();
			LogService.getRoot().log(Level.INFO, String.format("Unknown column type for field %s, %s", field.getName(), field.getFieldType().getType()));
			throw new IllegalArgumentException("Unknown column type: " + field.getFieldType().getType(), e);
		}
	}

	// Adds metadata to a field.
	private void addFieldMetadata(Field field, TableBuilder tableBuilder, Operator operator) throws UserError {
		Map<String, String> metadata = field.getMetadata();
		// Fields with no metadata keep Belt's defaults. Each of the three keys below is checked on
		// its own, so any combination may appear.
		if (metadata.isEmpty()) {
			return;
		}

		if (metadata.containsKey("rm_role")) {
			setColumnRole(field, metadata.get("rm_role"), tableBuilder, operator);
		}
		if (metadata.containsKey("rm_annotation")) {
			setColumnAnnotation(field, metadata.get("rm_annotation"), tableBuilder);
		}
		if (metadata.containsKey("rm_reference")) {
			setColumnReference(field, metadata.get("rm_reference"), tableBuilder);
		}
	}

	// Sets the column role metadata.
	private void setColumnRole(Field field, String roleValue, TableBuilder tableBuilder, Operator operator) throws UserError {
		LogService.getRoot().log(Level.INFO, String.format("Setting metadata 'rm_role' for field %s: %s", field.getName(), roleValue));
		try {
			// The value is upper-cased, so "label" matches LABEL. A name with no matching constant
			// makes valueOf throw, and this becomes a UserError for the operator, which may be
			// null.
			ColumnRole role = ColumnRole.valueOf(roleValue.toUpperCase());
			tableBuilder.addMetaData(field.getName(), role);
		} catch (IllegalArgumentException e) {
			LogService.getRoot().log(Level.WARNING, String.format("Invalid rm_role '%s' for field '%s'.", roleValue, field.getName()));
			throw new UserError(operator, "python_scripting.failure.invalid_role", roleValue, e.getMessage());
		}
	}

	// Sets the column annotation metadata.
	private void setColumnAnnotation(Field field, String annotationValue, TableBuilder tableBuilder) {
		LogService.getRoot().log(Level.INFO, String.format("Setting metadata 'rm_annotation' for field %s: %s", field.getName(), annotationValue));
		// The annotation text is stored as given, without validation.
		tableBuilder.addMetaData(field.getName(), new ColumnAnnotation(annotationValue));
	}

	// Sets the column reference metadata.
	private void setColumnReference(Field field, String referenceValue, TableBuilder tableBuilder) {
		LogService.getRoot().log(Level.INFO, String.format("Setting metadata 'rm_reference' for field %s: %s", field.getName(), referenceValue));
		// The reference text is stored as given, without validation.
		tableBuilder.addMetaData(field.getName(), new ColumnReference(referenceValue));
	}

	@Override
	public String[] getDeserializableFileExtensions() {
		// This must match the "arrow" key that getArrowInputStream looks up.
		return new String[]{"arrow"};
	}
}
