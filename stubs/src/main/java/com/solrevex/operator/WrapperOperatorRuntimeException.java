/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * Carries an operator exception through code that cannot throw checked exceptions.
 */
public class WrapperOperatorRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrapperOperatorRuntimeException(OperatorException cause) {
		super(cause.getMessage(), cause);
	}
}
