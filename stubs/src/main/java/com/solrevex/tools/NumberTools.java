/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The studio's number formatting. Always writes a decimal point and no grouping, whatever the default locale.
 */
public final class NumberTools {

	private NumberTools() {
	}

	/**
	 * @return the number with at most the given count of fraction digits, trailing zeros left out
	 */
	public static String formatNumber(double value, int fractionDigits) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setMaximumFractionDigits(fractionDigits);
		return format.format(value);
	}
}
