/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.DateTimeColumn;

import java.time.Instant;

/**
 * A buffer of instants for a date-time column, {@code null} being missing. Without sub-second precision the
 * nanoseconds are dropped.
 */
public final class DateTimeBuffer {

	private final Instant[] data;
	private final boolean subSecondPrecision;

	DateTimeBuffer(int length, boolean subSecondPrecision) {
		this.data = new Instant[length];
		this.subSecondPrecision = subSecondPrecision;
	}

	/**
	 * Sets the instant the epoch seconds give.
	 */
	public void set(int index, long epochSeconds) {
		data[index] = Instant.ofEpochSecond(epochSeconds);
	}

	/**
	 * Sets the instant the epoch seconds and the nanoseconds of that second give.
	 */
	public void set(int index, long epochSeconds, int nanos) {
		set(index, Instant.ofEpochSecond(epochSeconds, nanos));
	}

	public void set(int index, Instant instant) {
		data[index] = instant == null || subSecondPrecision ? instant : Instant.ofEpochSecond(instant.getEpochSecond());
	}

	public Column toColumn() {
		return new DateTimeColumn(data.clone(), subSecondPrecision);
	}
}
