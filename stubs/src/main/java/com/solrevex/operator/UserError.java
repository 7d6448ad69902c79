/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import java.util.Arrays;

/**
 * An error the user can mend, named by a message key and its arguments. Here the message is the key followed by the
 * arguments, as there are no message texts.
 */
public class UserError extends OperatorException {

	private static final long serialVersionUID = 1L;

	public UserError(Operator operator, String errorKey, Object... arguments) {
		super(errorKey + " " + Arrays.toString(arguments));
	}
}
