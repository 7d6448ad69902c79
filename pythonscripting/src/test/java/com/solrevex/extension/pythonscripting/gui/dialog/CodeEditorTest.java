package com.solrevex.extension.pythonscripting.gui.dialog;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Shows the editor on a screen (under Xvfb in CI) and types into it.
 */
class CodeEditorTest {

    private static final String SCRIPT = "import pandas as pd\n";

    private static final UnaryOperator<String> HINTER = code -> code.contains("def train") ? null : "define train";

    @Test
    void typingChangesTheHintAndControlEnterConfirmsWhileEscapeCancels() throws Exception {
        Robot robot = new Robot();
        CodeEditor editor = open(HINTER);
        assertEquals("define train", hint(editor));
        type(robot, "def train");
        assertNull(hint(editor));
        robot.keyPress(KeyEvent.VK_CONTROL);
        type(robot, "\n");
        robot.keyRelease(KeyEvent.VK_CONTROL);
        waitFor(() -> !editor.isDisplayable());
        assertTrue(editor.wasConfirmed());
        assertEquals(SCRIPT + "def train", editor.getCode());

        CodeEditor cancelled = open(HINTER);
        type(robot, "x\u001b");
        waitFor(() -> !cancelled.isDisplayable());
        assertFalse(cancelled.wasConfirmed());
        assertEquals(SCRIPT, cancelled.getCode());
    }

    @Test
    void plainEnterBreaksTheLineAndNoHinterShowsNoHintLine() throws Exception {
        Robot robot = new Robot();
        CodeEditor editor = open(null);
        assertNull(hint(editor));
        type(robot, "\n");
        assertTrue(editor.isDisplayable());
        robot.keyPress(KeyEvent.VK_CONTROL);
        type(robot, "\n");
        robot.keyRelease(KeyEvent.VK_CONTROL);
        waitFor(() -> !editor.isDisplayable());
        assertEquals(SCRIPT + "\n", editor.getCode());
    }

    private static CodeEditor open(UnaryOperator<String> hinter) throws Exception {
        CodeEditor[] editor = new CodeEditor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new CodeEditor("python_scripting.edit_script", SCRIPT, "text/python", hinter));
        SwingUtilities.invokeLater(() -> editor[0].setVisible(true));
        waitFor(() -> editor[0].isShowing() && editor[0].getFocusOwner() != null);
        return editor[0];
    }

    /**
     * @return the text of the visible hint line, {@code null} if none is shown
     */
    private static String hint(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                return component.isVisible() ? ((JLabel) component).getText() : null;
            }
            String hint = component instanceof Container ? hint((Container) component) : null;
            if (hint != null) {
                return hint;
            }
        }
        return null;
    }

    private static void type(Robot robot, String text) {
        for (char c : text.toCharArray()) {
            robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
            robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
        }
        robot.waitForIdle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
