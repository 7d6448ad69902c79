/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An error the user can mend, named by a message key (or a core error number) and its arguments. The message is the
 * text {@code error.<key>.message} of the {@code i18n/UserErrorMessages.properties} files on the class path (the
 * studio's and every extension's), formatted with the arguments; the cause's message follows it.
 */
public class UserError extends OperatorException {

	private static final long serialVersionUID = 1L;

	private static final Properties MESSAGES = loadMessages();

	private final String errorKey;

	public UserError(Operator operator, String errorKey, Object... arguments) {
		this(operator, null, errorKey, arguments);
	}

	public UserError(Operator operator, Throwable cause, String errorKey, Object... arguments) {
		super(formatMessage(errorKey, arguments, cause), cause);
		this.errorKey = errorKey;
	}

	public UserError(Operator operator, int code, Object... arguments) {
		this(operator, String.valueOf(code), arguments);
	}

	public String getErrorIdentifier() {
		return errorKey;
	}

	private static String formatMessage(String errorKey, Object[] arguments, Throwable cause) {
		String text = MESSAGES.getProperty("error." + errorKey + ".message");
		String message = text == null ? errorKey : MessageFormat.format(text, arguments);
		return cause == null || cause.getMessage() == null ? message : message + ": " + cause.getMessage();
	}

	private static Properties loadMessages() {
		Properties messages = new Properties();
		try {
			Enumeration<URL> files = UserError.class.getClassLoader().getResources("i18n/UserErrorMessages.properties");
			while (files.hasMoreElements()) {
				try (InputStream in = files.nextElement().openStream()) {
					messages.load(in);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return messages;
	}
}
