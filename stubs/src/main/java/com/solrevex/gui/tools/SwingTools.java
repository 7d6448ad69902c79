/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.gui.tools;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.tools.I18N;

import java.awt.event.InputEvent;

import javax.swing.JOptionPane;

/**
 * Helpers of the studio's user interface. The messages are the texts {@code gui.dialog.message.<key>.message} and
 * {@code gui.dialog.error.<key>.message} of {@link I18N}, shown in plain option panes.
 */
public final class SwingTools {

	private SwingTools() {
	}

	/**
	 * @return whether Control (Command on a Mac) was held down during the event
	 */
	public static boolean isControlOrMetaDown(InputEvent e) {
		return System.getProperty("os.name", "").startsWith("Mac") ? e.isMetaDown() : e.isControlDown();
	}

	public static void showMessageDialog(String key, Object... arguments) {
		JOptionPane.showMessageDialog(ApplicationFrame.getApplicationFrame(),
				I18N.getGUIMessage("gui.dialog.message." + key + ".message", arguments),
				I18N.getGUIMessage("gui.dialog.message." + key + ".title"), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showVerySimpleErrorMessage(String key, Object... arguments) {
		JOptionPane.showMessageDialog(ApplicationFrame.getApplicationFrame(),
				I18N.getGUIMessage("gui.dialog.error." + key + ".message", arguments),
				I18N.getGUIMessage("gui.dialog.error." + key + ".title"), JOptionPane.ERROR_MESSAGE);
	}
}
