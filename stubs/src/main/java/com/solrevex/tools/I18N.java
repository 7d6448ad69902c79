/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The texts of the studio's user interface: the entries of the {@code i18n/GUI.properties} files on the class path
 * (the studio's and every extension's).
 */
public final class I18N {

	private static final Properties MESSAGES = loadAll("i18n/GUI.properties");

	private I18N() {
	}

	/**
	 * @return the text of the key formatted with the arguments, the key itself if no file defines it
	 */
	public static String getGUIMessage(String key, Object... arguments) {
		String text = MESSAGES.getProperty(key);
		return text == null ? key : MessageFormat.format(text, arguments);
	}

	/**
	 * @return the entries of every file of that name on the class path
	 */
	public static Properties loadAll(String resource) {
		Properties messages = new Properties();
		try {
			Enumeration<URL> files = I18N.class.getClassLoader().getResources(resource);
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
