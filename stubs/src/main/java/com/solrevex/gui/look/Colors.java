/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.gui.look;

import java.awt.Color;

/**
 * The colours of the studio's look.
 */
public final class Colors {

	public static final Color TEXTFIELD_BORDER = new Color(187, 187, 187);

	public static final Color WARNING_COLOR = new Color(255, 240, 180);

	private Colors() {
	}
}
