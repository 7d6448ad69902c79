/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.nio.file;

import com.solrevex.operator.IOObject;

/**
 * A file held in memory as its bytes.
 */
public class BufferedFileObject implements IOObject {

	private final byte[] buffer;

	public BufferedFileObject(byte[] buffer) {
		this.buffer = buffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}
}
