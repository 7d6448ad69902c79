package com.solrevex.extension.pythonscripting.gui.dialog;

import com.solrevex.extension.pythonscripting.PluginInitPythonScripting;
import com.solrevex.extension.pythonscripting.generation.ExtensionBuilderTest;
import com.solrevex.repository.Folder;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Needs a screen (CI runs it under Xvfb).
 */
class CreateExtensionDialogTest {

    /**
     * @return the folder "Python Ops" with a learner, a transformer in a subfolder, an unreadable entry and a text file
     */
    static Folder folder(Path root) throws Exception {
        Path folder = Files.createDirectories(root.resolve("Python Ops/more"));
        Files.writeString(folder.resolveSibling("learner.pyop"), ExtensionBuilderTest.LEARNER);
        Files.writeString(folder.resolve("transformer.pyop"), ExtensionBuilderTest.TRANSFORMER);
        Files.writeString(folder.resolveSibling("notes.txt"), "not an operator");
        Files.writeString(folder.resolveSibling("broken.pyop"), "{\"type\": \"learner\"}");
        return new Folder(folder.getParent().toFile());
    }

    @Test
    void initRegistersTheActionForFolders(@TempDir Path root) throws Exception {
        PluginInitPythonScripting.initPlugin();
        RepositoryTree tree = new RepositoryTree(folder(root));
        tree.setSelectionRow(0);
        List<AbstractRepositoryAction<?>> actions = tree.createContextMenuActions();
        assertTrue(actions.stream().anyMatch(action -> action instanceof CreateExtensionAction && action.isEnabled()));

        tree.expandRow(0);
        tree.setSelectionRow(2);
        assertEquals("broken.pyop", tree.getSelectedEntries().get(0).getName());
        assertFalse(tree.createContextMenuActions().stream().anyMatch(action -> action instanceof CreateExtensionAction));
    }

    @Test
    @Timeout(60)
    void confirmingTheListedOperatorsBuildsTheJar(@TempDir Path root) throws Exception {
        System.setProperty("solrevex.user.dir", root.resolve("user").toString());
        Path extensions = Files.createDirectories(root.resolve("user/extensions"));
        List<String> shown = new ArrayList<>();
        Thread user = new Thread(() -> {
            while (shown.size() < 2) {
                try {
                    SwingUtilities.invokeAndWait(() -> answer(shown));
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }
            }
        });
        user.setDaemon(true);
        user.start();

        Folder folder = folder(root);
        SwingUtilities.invokeAndWait(() -> new CreateExtensionAction(null).actionPerformed(folder));

        assertEquals("scale-x (transformer, transformer.pyop),\nMajority Vote (learner, learner.pyop)", shown.get(0));
        assertTrue(shown.get(1).startsWith("The extension rmx_python_ops-1.0.0.jar was saved"), shown.get(1));
        try (JarFile jar = new JarFile(extensions.resolve("rmx_python_ops-1.0.0.jar").toFile())) {
            assertEquals("python_ops", jar.getManifest().getMainAttributes().getValue("Namespace"));
            assertNotNull(jar.getEntry("com/solrevex/extension/python_ops/MajorityVote.class"));
            assertNotNull(jar.getEntry("python_ops/blending/scale_x.xml"));
        }
    }

    /**
     * The user's part: confirms the extension dialog once it lists the operators, and closes the message after it.
     */
    private static void answer(List<String> shown) {
        for (Window window : Window.getWindows()) {
            if (window instanceof CreateExtensionDialog && window.isShowing() && "1.0.0".equals(((CreateExtensionDialog) window).getVersion())) {
                shown.add(find(window, JTextArea.class).getText());
                ((CreateExtensionDialog) window).getRootPane().getDefaultButton().doClick();
            } else if (window instanceof JDialog && window.isShowing() && find(window, JOptionPane.class) != null) {
                shown.add(String.valueOf(find(window, JOptionPane.class).getMessage()));
                window.dispose();
            }
        }
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
