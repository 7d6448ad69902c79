/*
 * Collects extension metadata (name, version, vendor, homepage) and the operator configurations
 * stored under a repository folder. The constructor builds the form with the fields locked and OK
 * disabled, then starts a background thread that scans the folder, parses each entry and builds a
 * text summary. The results go back to the Swing event thread, which fills in defaults and unlocks
 * the form. After the modal dialog closes, callers check wasConfirmed and read the values through
 * the getters.
 */
package com.solrevex.extension.pythonscripting.gui.dialog;

import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.definition.OperatorConfiguration;
import com.solrevex.extension.pythonscripting.generation.RepositoryTools;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.repository.BinaryEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A dialog to configure and convert scripts into a SolreVex Extension.
 *
 */
public class CreateExtensionDialog extends ButtonDialog {

	/**
	 * False until ok() runs; cancel() sets it back to false.
	 */
	private boolean ok = false;

	private final JTextField nameInput = new JTextField();
	private final JTextField versionInput = new JTextField();
	private final JTextField vendorInput = new JTextField();
	private final JTextField homepageInput = new JTextField();

	private final JTextArea operatorList = new JTextArea();

	/**
	 * Starts as an empty list so getConfigurations never returns null before the scan; the scanner
	 * replaces it with its own list.
	 */
	private transient List<OperatorConfiguration> configurations = Collections.emptyList();

	public CreateExtensionDialog(Folder folder) {
		super(ApplicationFrame.getApplicationFrame(), "python_scripting.create_extension", ModalityType.APPLICATION_MODAL);

		// Locked before layout so nothing typed early is overwritten when the scanner fills in the
		// name and version.
		setEditable(false);

		// confirming waits for the scan as well
		JButton okButton = makeOkButton("python_scripting.confirm_extension");
		okButton.setEnabled(false);
		layoutDefault(createMainPanel(), 5,
				okButton,
				makeCancelButton());


		// reads the operator configurations in the background, inputs stay locked until done
		ProgressThread scanner = new ProgressThread("scanner") {
			@Override
			public void run() {
				List<BinaryEntry> entries = RepositoryTools.scanFolder(folder);
				configurations = new ArrayList<>();
				// Each line reads like "Foo (TYPE, foo_entry)", so two configurations give "A (t,
				// a),\nB (t, b)".
				StringJoiner joiner = new StringJoiner(",\n");
				for (BinaryEntry entry : entries) {
					try (InputStream in = entry.openInputStream()) {
						OperatorConfiguration config = ConfigurationTools.readOperatorConfiguration(in);
						configurations.add(config);
						joiner.add(config.getDeclaration().getName() + " (" + config.getType() + ", " + entry.getName() + ")");
					} catch (RepositoryException | IOException e) {
						LogService.getRoot().log(Level.WARNING, "Failed to load operator configuration.", e);
					}
				}
				String list = joiner.toString();

				// Swing components must only be changed on the event dispatch thread, so the
				// results are handed over with invokeLater.
				SwingUtilities.invokeLater(() -> {
					nameInput.setText(folder.getName());
					versionInput.setText("1.0.0");
					operatorList.setText(list);
					setEditable(true);
					okButton.setEnabled(true);
				});
			}
		};

		scanner.start();
	}

	public String getExtensionName() {
		return nameInput.getText();
	}

	public String getVersion() {
		return versionInput.getText();
	}

	public String getVendor() {
		return vendorInput.getText();
	}

	public String getHomepage() {
		return homepageInput.getText();
	}

	/**
	 * Holds only the entries that parsed; it stays empty until the scan finishes or if no entry
	 * could be read.
	 */
	public List<OperatorConfiguration> getConfigurations() {
		return configurations;
	}

	private JPanel createMainPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		// The 32 pixel right inset keeps a gap between the label column and the value column.
		labelConstraints.insets = new Insets(0, 0, 5, 32);
		labelConstraints.gridx = 0;

		GridBagConstraints valueConstraints = new GridBagConstraints();
		valueConstraints.fill = GridBagConstraints.BOTH;
		valueConstraints.insets = new Insets(0, 0, 5, 0);
		valueConstraints.weightx = 1;
		valueConstraints.gridx = 1;

		panel.add(createLabel("Extension name"), labelConstraints);
		panel.add(nameInput, valueConstraints);

		panel.add(createLabel("Version"), labelConstraints);
		panel.add(versionInput, valueConstraints);

		panel.add(createLabel("Vendor"), labelConstraints);
		panel.add(vendorInput, valueConstraints);

		panel.add(createLabel("Homepage"), labelConstraints);
		panel.add(homepageInput, valueConstraints);

		// GridBagLayout copies the constraints on each add, so setting weighty only now lets the
		// operator list alone take the extra height while the fields above keep weighty 0.
		valueConstraints.weighty = 1;
		panel.add(createLabel("Operators"), labelConstraints);
		operatorList.setBorder(null);
		operatorList.setLineWrap(true);
		ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(operatorList);
		scrollPane.setBorder(BorderFactory.createLineBorder(Colors.TEXTFIELD_BORDER));
		panel.add(scrollPane, valueConstraints);

		// Set separately because setEditable only touches the four text fields, so the summary
		// stays read-only after unlocking.
		operatorList.setEditable(false);

		return panel;
	}

	private void setEditable(boolean editable) {
		nameInput.setEditable(editable);
		versionInput.setEditable(editable);
		vendorInput.setEditable(editable);
		homepageInput.setEditable(editable);
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		Dimension preferred = label.getPreferredSize();
		// Fixing both the minimum and preferred height at 32 keeps every label row the same
		// height, even when the layout shrinks.
		preferred.height = 32;
		label.setMinimumSize(preferred);
		label.setPreferredSize(preferred);
		return label;
	}

	@Override
	protected void ok() {
		// The flag is set before dispose so wasConfirmed already holds the result when the modal
		// call returns.
		this.ok = true;
		dispose();
	}

	@Override
	protected void cancel() {
		this.ok = false;
		dispose();
	}

	@Override
	public boolean wasConfirmed() {
		return ok;
	}
}
