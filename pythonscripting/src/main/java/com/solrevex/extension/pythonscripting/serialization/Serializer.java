package com.solrevex.extension.pythonscripting.serialization;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.UserError;

import java.io.IOException;
import java.io.OutputStream;

import javax.annotation.Nullable;

/**
 * Writes an {@link IOObject} to one or more streams or files, one per file extension, for a script to read.
 */
public interface Serializer {

	/**
	 * @return the extensions of the files written, the primary one first
	 */
	String[] getSerializedFileExtensions();

	/**
	 * @return whether this serializer can write the resource
	 */
	boolean canHandle(IOObject resource);

	/**
	 * Writes the resource to the streams, one per file extension, in their order.
	 */
	void serialize(IOObject resource, OutputStream[] outputStreams, @Nullable Operator op) throws IOException, ProcessStoppedException, UserError;

	/**
	 * Writes the resource to the file at the path plus the primary extension.
	 */
	void serialize(IOObject resource, String filepathMinusExtension, @Nullable Operator op) throws IOException, ProcessStoppedException, UserError;

	/**
	 * @return the first of the file extensions
	 */
	default String getPrimarySerializedFileExtension() {
		return getSerializedFileExtensions()[0];
	}

	/**
	 * @throws IllegalArgumentException if this serializer can't write the resource
	 */
	default void checkIfCanHandle(IOObject resource) {
		if (!canHandle(resource)) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " cannot serialize "
					+ (resource == null ? null : resource.getClass().getName()));
		}
	}

	/**
	 * @throws IllegalArgumentException if there is not one stream per file extension
	 */
	default void checkNumberOfStreams(OutputStream[] outputStreams) {
		if (outputStreams.length != getSerializedFileExtensions().length) {
			throw new IllegalArgumentException("Expected " + getSerializedFileExtensions().length
					+ " output streams, got " + outputStreams.length);
		}
	}
}
