package com.solrevex.extension.pythonscripting.serialization;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Reads an {@link IOObject} that a script wrote, from one stream per file extension.
 */
public interface Deserializer {

	/**
	 * Reads the object from the streams, keyed by their file extensions.
	 */
	IOObject deserialize(Map<String, InputStream> streams, @Nullable Operator operator) throws IOException, UserError;

	/**
	 * @return the extensions of the files read
	 */
	String[] getDeserializableFileExtensions();

	/**
	 * @throws IllegalArgumentException if there is not one stream per file extension
	 */
	default void validateStreams(Map<String, InputStream> streams) {
		if (streams.size() != getDeserializableFileExtensions().length) {
			throw new IllegalArgumentException("Expected " + getDeserializableFileExtensions().length
					+ " input streams, got " + streams.size());
		}
	}
}
