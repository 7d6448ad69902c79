/*
 * Supplies 64-bit Arrow float vectors to the shared floating-point conversion, reading and writing
 * doubles without any cast.
 */
package com.solrevex.extension.pythonscripting.serialization.arrow.convert;

import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.pojo.ArrowType;

public class RealConverter extends AbstractFloatingPointConverter<Float8Vector> {

	public RealConverter() {
		super(new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE), Float8Vector.class);
	}

	@Override
	protected double getFloatingPointValue(Float8Vector vector, int i) {
		return vector.get(i);
	}

	@Override
	protected void setFloatingPointValue(Float8Vector vector, int i, double value) {
		// setSafe reallocates the vector if i is beyond its current capacity, so callers need not
		// presize it.
		vector.setSafe(i, value);
	}
}
