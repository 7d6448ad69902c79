/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The studio's stream helpers.
 */
public final class IOTools {

	private IOTools() {
	}

	/**
	 * Copies everything from the input to the output before returning; closes the input, and the output when asked.
	 */
	public static void copyStreamSynchronously(InputStream in, OutputStream out, boolean closeOutputStream)
			throws IOException {
		try (in) {
			in.transferTo(out);
			out.flush();
		} finally {
			if (closeOutputStream) {
				out.close();
			}
		}
	}
}
