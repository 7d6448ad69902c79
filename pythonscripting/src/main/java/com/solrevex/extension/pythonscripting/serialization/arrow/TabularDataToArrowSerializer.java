/*
 * Writes an IOTable or ExampleSet as Arrow data, either to a stream or to a file. Both serialize
 * methods check the resource, turn an ExampleSet into an IOTable, pass the Belt table to a new
 * ArrowWriter, and close the writer in a finally block so it is released even when writing fails.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.pythonscripting.serialization.Serializer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.UserError;
import com.solrevex.studio.internal.Resources;
import com.solrevex.tools.belt.BeltConversionTools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nullable;

/**
 * Class to serialize resources to Arrow format.
 * Handles IOTable or ExampleSet.
 */
public class TabularDataToArrowSerializer implements Serializer {

	@Override
	public String[] getSerializedFileExtensions() {
		return new String[]{"arrow"};
	}

	@Override
	public boolean canHandle(IOObject resource) {
		// These are the only two types convertToIOTable can turn into an IOTable.
		return resource instanceof IOTable || resource instanceof ExampleSet;
	}

	@Override
	public void serialize(IOObject resource, OutputStream[] outputStreams, @Nullable Operator op) throws IOException, ProcessStoppedException, UserError {
		checkIfCanHandle(resource);
		checkNumberOfStreams(outputStreams);

		IOTable ioTable = convertToIOTable(resource, op);

		ArrowWriter arrowWriter = new ArrowWriter();
		try {
			arrowWriter.setTable(ioTable.getTable());
			// Only the first stream is written. Any further streams are left untouched.
			arrowWriter.writeArrowToStream(outputStreams[0]);
		} finally {
			arrowWriter.close();
		}
	}

	@Override
	public void serialize(IOObject resource, String filepathMinusExtension, @Nullable Operator op) throws IOException, ProcessStoppedException, UserError {
		checkIfCanHandle(resource);

		IOTable ioTable = convertToIOTable(resource, op);

		// The file name is the given path followed by a dot and the primary extension.
		Path path = Paths.get(filepathMinusExtension + "." + getPrimarySerializedFileExtension());

		ArrowWriter arrowWriter = new ArrowWriter();
		try {
			arrowWriter.setTable(ioTable.getTable());
			arrowWriter.writeArrowToFile(path);
		} finally {
			arrowWriter.close();
		}
	}

	private IOTable convertToIOTable(IOObject resource, @Nullable Operator operator) {
		if (resource instanceof ExampleSet) {
			// The conversion runs in the operator's concurrency context. A null result becomes an
			// IllegalArgumentException rather than being passed to the writer.
			IOTable ioTable = BeltConversionTools.asIOTableOrNull(resource, Resources.getConcurrencyContext(operator));
			if (ioTable == null) {
				throw new IllegalArgumentException("Failed to convert ExampleSet to IOTable.");
			}
			return ioTable;
		} else if (resource instanceof IOTable) {
			return (IOTable) resource;
		} else {
			throw new IllegalArgumentException("Unsupported IOObject type: " + resource.getClass().getCanonicalName());
		}
	}
}
