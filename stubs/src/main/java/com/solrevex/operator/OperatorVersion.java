/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * A version (major, minor, patch) at which an operator's behaviour changed.
 */
public class OperatorVersion implements Comparable<OperatorVersion> {

	private final int major;
	private final int minor;
	private final int patch;

	public OperatorVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public boolean isAbove(OperatorVersion other) {
		return compareTo(other) > 0;
	}

	@Override
	public int compareTo(OperatorVersion other) {
		if (major != other.major) {
			return Integer.compare(major, other.major);
		}
		return minor != other.minor ? Integer.compare(minor, other.minor) : Integer.compare(patch, other.patch);
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
