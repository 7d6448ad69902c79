/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series extension, which can't be had here.
 */
package com.solrevex.extension.timeseries.operator.helper;

/**
 * Raised when a time series helper is built without something it needs.
 */
public class WrongConfiguredHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongConfiguredHelperException(String message) {
		super(message);
	}
}
