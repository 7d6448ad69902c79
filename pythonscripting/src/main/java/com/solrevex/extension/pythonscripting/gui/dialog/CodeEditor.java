/*
 * Application-modal dialog that lets the user edit a piece of code with syntax highlighting. An
 * optional hinter can show a warning line under the editor. The edited text is stored only when
 * the user confirms, with the OK button or Ctrl/Cmd+Enter. After the dialog closes, callers read
 * wasConfirmed() and then getCode().
 */
package com.solrevex.extension.pythonscripting.gui.dialog;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.UnaryOperator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Dialog for a general-purpose code editor.
 *
 */
public class CodeEditor extends ButtonDialog {


    private final RSyntaxTextArea textArea;
    /**
     * Holds the text passed in until ok() replaces it with the editor contents, so after a cancel
     * it still returns the original.
     */
    private String code;
    private boolean ok = false;

    public CodeEditor(String key, String code, String syntax, UnaryOperator<String> hinter) {
        super(ApplicationFrame.getApplicationFrame(), key, ModalityType.APPLICATION_MODAL);
        this.code = code;

        // create the rsyntaxtextarea
        this.textArea = new RSyntaxTextArea();
        // The syntax string picks the highlighting style for the new document.
        this.textArea.setDocument(new RSyntaxDocument(syntax));

        this.textArea.setBorder(null);
        this.textArea.setAnimateBracketMatching(true);
        this.textArea.setAutoIndentEnabled(true);
        this.textArea.setAutoscrolls(true);

        // Ctrl/Cmd+Enter confirms the dialog
        this.textArea.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // This calls ok() directly, so the keyboard shortcut stores the text and closes
                // the dialog just like the button does.
                if (SwingTools.isControlOrMetaDown(e) && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    ok();
                }
            }
        });

        final RTextScrollPane scrollPane = new RTextScrollPane(this.textArea);
        scrollPane.setBorder(BorderFactory.createLineBorder(Colors.TEXTFIELD_BORDER));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JComponent component;
        // With no hinter the bare scroll pane is the content; otherwise the pane is stacked above
        // a warning label in a one-column grid.
        if (hinter == null) {
            component = scrollPane;
        } else {
            component = new JPanel();
            component.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.gridx = 0;
            component.add(scrollPane, c);

            JLabel info = new JLabel();
            // The matte border has no top edge, so the label joins the scroll pane's border
            // instead of doubling it.
            info.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Colors.TEXTFIELD_BORDER), BorderFactory.createEmptyBorder(3, 3, 3, 3)));

            info.setOpaque(true);
            info.setBackground(Colors.WARNING_COLOR);
            info.setVisible(false);
            // A zero vertical weight gives all extra height to the editor, and the label keeps its
            // preferred height.
            c.weighty = 0.0;
            component.add(info, c);

            // insertUpdate and removeUpdate do nothing; the hint is only recomputed in
            // changedUpdate.
            this.textArea.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {

                }

                @Override
                public void removeUpdate(DocumentEvent e) {

                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    String hint = hinter.apply(textArea.getText());
                    info.setText(hint);
                    // If the hinter returns null, the label is hidden; any other string is shown
                    // as the warning.
                    info.setVisible(hint != null);

                }
            });

        }
        // The initial text is loaded only after the optional listener is added.
        this.textArea.setText(code);
        layoutDefault(component, 3, makeOkButton("text_property_dialog_apply"), makeCancelButton());
        this.textArea.requestFocusInWindow();
    }

    @Override
    protected void ok() {
        this.ok = true;
        // The text is copied before dispose() so getCode() still has it once the dialog is gone.
        this.code = this.textArea.getText();
        dispose();
    }

    @Override
    protected void cancel() {
        this.ok = false;
        dispose();
    }

    @Override
    public boolean wasConfirmed() {
        return this.ok;
    }

    public String getCode() {
        return this.code;
    }

}
