/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.gui.tools;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The studio's scroll pane; here a plain one.
 */
public class ExtendedJScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public ExtendedJScrollPane(Component view) {
		super(view);
	}
}
