/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.gui.tools.dialogs;

import com.solrevex.tools.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog with a main component above a row of buttons. Its title is the text {@code gui.dialog.<key>.title} and a
 * button's label the text {@code gui.action.<key>.label} of {@link I18N}. Closing the window or pressing Escape
 * cancels it.
 */
public class ButtonDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private boolean confirmed = false;

	public ButtonDialog(Window owner, String key, ModalityType modalityType) {
		super(owner, I18N.getGUIMessage("gui.dialog." + key + ".title"), modalityType);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Puts the component above the buttons and sizes the dialog: the larger the size, the larger the dialog.
	 */
	protected void layoutDefault(JComponent mainComponent, int size, JButton... buttons) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton button : buttons) {
			buttonPanel.add(button);
		}
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(mainComponent, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(new Dimension(300 + 100 * size, 200 + 60 * size));
		setLocationRelativeTo(getOwner());
	}

	protected JButton makeOkButton(String key) {
		JButton button = new JButton(I18N.getGUIMessage("gui.action." + key + ".label"));
		button.addActionListener(e -> ok());
		getRootPane().setDefaultButton(button);
		return button;
	}

	protected JButton makeCancelButton() {
		JButton button = new JButton(I18N.getGUIMessage("gui.action.cancel.label"));
		button.addActionListener(e -> cancel());
		return button;
	}

	protected void ok() {
		confirmed = true;
		dispose();
	}

	protected void cancel() {
		confirmed = false;
		dispose();
	}

	public boolean wasConfirmed() {
		return confirmed;
	}
}
