/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.gui;

import javax.swing.JFrame;

/**
 * The studio's main window, the owner of its dialogs. Here an empty frame, made when first asked for.
 */
public class ApplicationFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ApplicationFrame applicationFrame;

	private ApplicationFrame() {
		super("SolreVex Studio");
	}

	public static synchronized ApplicationFrame getApplicationFrame() {
		if (applicationFrame == null) {
			applicationFrame = new ApplicationFrame();
		}
		return applicationFrame;
	}
}
