package examples;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.pythonscripting.PluginInitPythonScripting;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.gui.dialog.CreateExtensionDialog;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.extension.pythonscripting.operator.PythonTransformer;
import com.solrevex.operator.Operator;
import com.solrevex.repository.Folder;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.plugin.Plugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.json.JSONObject;

/**
 * Does the host's part for creating an extension from Python operators: loads the Python scripting extension from its
 * jar (its initialisation registers the Create Extension action), shows a repository tree of a folder holding a
 * learner and a transformer {@code .pyop} entry and runs the action that the folder's context menu offers. The user's
 * part is played by a timer: it confirms the dialog once it lists the operators and closes the message that follows.
 * Then the new jar in the user's extensions folder is loaded, and its learner and transformer are created and run.
 * Needs a screen (e.g. Xvfb) and the default Python that the examples' exec command sets.
 */
public class CreateExtensionExample {

	public static void main(String[] args) throws Exception {
		File extensionJar = new File(PluginInitPythonScripting.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		System.out.println("Loaded " + Plugin.loadPlugin(extensionJar).getExtensionId());

		Path repository = Files.createTempDirectory("repository");
		Path folder = Files.createDirectories(repository.resolve("Python Operators"));
		writeOperator(folder.resolve("majority.pyop"), PythonLearner.TYPE, "Majority Learner");
		writeOperator(folder.resolve("copy.pyop"), PythonTransformer.TYPE, "Copy Data");
		Path extensions = FileSystemService.getUserSolreVexDir().toPath().resolve("extensions");
		// the studio makes its extensions folder on its first start
		Files.createDirectories(extensions);

		RepositoryTree tree = new RepositoryTree(new Folder(repository.toFile()));
		tree.expandRow(0);
		tree.setSelectionRow(1);
		for (AbstractRepositoryAction<?> action : tree.createContextMenuActions()) {
			System.out.println("Action on '" + tree.getSelectedEntries().get(0).getName() + "': " + action.getValue(AbstractRepositoryAction.NAME)
					+ (action.isEnabled() ? " (enabled)" : " (disabled)"));
			Timer user = new Timer(200, event -> answer());
			user.start();
			SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, null)));
			user.stop();
		}

		Path jar = extensions.resolve("rmx_python_operators-1.0.0.jar");
		System.out.println("Built " + jar + ", loaded " + Plugin.loadPlugin(jar.toFile()).getExtensionId());
		Operator learner = OperatorService.createOperator("python_operators:majority_learner");
		String[] colors = {"red", "red", "blue", "blue", "green", "green"};
		learner.getInputPorts().getPortByIndex(0).receive(PythonLearnerExample.exampleSet(true, new double[]{1, 2, 3, 7, 8, 9},
				colors, new String[]{"small", "small", "small", "large", "large", "large"}));
		learner.doWork();
		System.out.println(learner.getClass().getName() + " trained: " + learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class));

		Operator transformer = OperatorService.createOperator("python_operators:copy_data");
		transformer.getInputPorts().getPortByIndex(0).receive(PythonLearnerExample.exampleSet(false, new double[]{1, 2, 3}, colors, null));
		transformer.doWork();
		ExampleSet transformed = transformer.getOutputPorts().getPortByIndex(0).getData(ExampleSet.class);
		Attribute size = transformed.getAttributes().get("size");
		for (Example example : transformed) {
			System.out.println(transformer.getClass().getName() + " transformed: size = " + example.getValue(size));
		}
		System.exit(0);
	}

	/**
	 * Writes a {@code .pyop} entry with the template declaration (renamed) and the template script of the type.
	 */
	private static void writeOperator(Path file, String type, String name) throws Exception {
		JSONObject declaration = new JSONObject(ConfigurationTools.loadTextFile("scripts/" + type + "_declaration_template.json"));
		String script = ConfigurationTools.loadTextFile("scripts/" + type + "_definition_template.py");
		Files.writeString(file, new JSONObject().put("type", type).put("declaration", declaration.put("name", name)).put("script", script).toString());
	}

	/**
	 * The user's part: confirms the dialog once it lists the operators, closes the message.
	 */
	private static void answer() {
		for (Window window : Window.getWindows()) {
			if (window instanceof CreateExtensionDialog && window.isShowing() && "1.0.0".equals(((CreateExtensionDialog) window).getVersion())) {
				System.out.println(((JDialog) window).getTitle() + " lists:\n" + find(window, JTextArea.class).getText());
				((JDialog) window).getRootPane().getDefaultButton().doClick();
			} else if (window instanceof JDialog && window.isShowing() && find(window, JOptionPane.class) != null) {
				System.out.println(((JDialog) window).getTitle() + ": " + find(window, JOptionPane.class).getMessage());
				window.dispose();
			}
		}
	}

	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
