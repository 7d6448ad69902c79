package examples;

import com.solrevex.Process;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ConnectionInformationContainerIOObject;
import com.solrevex.extension.pythonscripting.gui.dialog.CodeCell;
import com.solrevex.extension.pythonscripting.gui.dialog.CodeEditor;
import com.solrevex.extension.pythonscripting.gui.dialog.IpynbFileMultipleCodeCellModel;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.extension.pythonscripting.operator.PythonContext;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.operator.OperatorDescription;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Does the host's part for three parts of the Python scripting extension:
 * <ul>
 * <li>opens the code editor on a Python script (a screen is needed; under Xvfb run it with {@code xvfb-run -a}),
 * types so that the hint line changes, confirms with Ctrl+Enter and prints the edited code; then opens it again,
 * types and cancels with Escape, and prints that the edit was not confirmed;</li>
 * <li>reads the code cells and tags of a small notebook file, and a Python file that is no notebook;</li>
 * <li>runs a process with a Python Context holding a Python Learner: the example set enters the context, the model
 * comes out, and the learner looks up the values of the connection that enters the context.</li>
 * </ul>
 * The default Python is the virtual environment that the system property {@code python_scripting.default_environment}
 * names (the examples' exec command sets it).
 */
public class CodeEditorNotebookContextExample {

	public static void main(String[] args) throws Exception {
		editCode();
		readNotebook();
		runContext();
		System.exit(0);
	}

	private static void editCode() throws Exception {
		String script = "import pandas as pd\n\n";
		CodeEditor editor = openEditor(script);
		System.out.println("Hint before typing: " + hint(editor));
		Robot robot = new Robot();
		type(robot, "def train");
		robot.waitForIdle();
		System.out.println("Hint after typing 'def train': " + hint(editor));
		robot.keyPress(KeyEvent.VK_CONTROL);
		type(robot, "\n");
		robot.keyRelease(KeyEvent.VK_CONTROL);
		waitFor(() -> !editor.isDisplayable());
		System.out.println("Confirmed: " + editor.wasConfirmed() + ", code:\n" + editor.getCode());

		CodeEditor cancelled = openEditor(script);
		type(robot, "x");
		type(robot, "\u001b");
		waitFor(() -> !cancelled.isDisplayable());
		System.out.println("Confirmed after Escape: " + cancelled.wasConfirmed() + ", code unchanged: "
				+ script.equals(cancelled.getCode()));
	}

	/**
	 * Shows a code editor whose hint asks for a train function, and waits until it can be typed into.
	 */
	private static CodeEditor openEditor(String script) throws Exception {
		CodeEditor[] editor = new CodeEditor[1];
		SwingUtilities.invokeAndWait(() -> editor[0] = new CodeEditor("python_scripting.edit_script", script,
				"text/python", code -> code.contains("def train") ? "Defines train" : "A learner's script defines train(data, label, parameters)"));
		SwingUtilities.invokeLater(() -> editor[0].setVisible(true));
		waitFor(() -> editor[0].isShowing() && editor[0].getFocusOwner() != null);
		new Robot().waitForIdle();
		return editor[0];
	}

	private static String hint(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel) {
				return component.isVisible() ? ((JLabel) component).getText() : null;
			}
			if (component instanceof Container) {
				String hint = hint((Container) component);
				if (hint != null) {
					return hint;
				}
			}
		}
		return null;
	}

	private static void type(Robot robot, String text) {
		for (char c : text.toCharArray()) {
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		robot.waitForIdle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	private static void readNotebook() throws Exception {
		File notebook = File.createTempFile("example", ".ipynb");
		Files.write(notebook.toPath(), ("{\"nbformat\": 4, \"metadata\": {}, \"cells\": ["
				+ "{\"cell_type\": \"markdown\", \"metadata\": {}, \"source\": [\"# Training\"]},"
				+ "{\"cell_type\": \"code\", \"metadata\": {\"tags\": [\"parameters\"]}, \"source\": [\"k = 3\\n\"]},"
				+ "{\"cell_type\": \"code\", \"metadata\": {\"tags\": [\"train\"]}, \"source\": [\"def train(data, label, parameters):\\n\", \"    return k\\n\"]}"
				+ "]}").getBytes(StandardCharsets.UTF_8));
		IpynbFileMultipleCodeCellModel model = new IpynbFileMultipleCodeCellModel(() -> Files.newBufferedReader(notebook.toPath()));
		System.out.println("Notebook has tags: " + model.hasTags());
		for (CodeCell cell : model.getCellContents()) {
			System.out.println("Code cell " + cell.getTags() + ":\n" + cell.getSource());
		}
		File script = File.createTempFile("example", ".py");
		Files.write(script.toPath(), "print('no notebook')\n".getBytes(StandardCharsets.UTF_8));
		CodeCell error = new IpynbFileMultipleCodeCellModel(() -> Files.newBufferedReader(script.toPath())).getCellContents().get(0);
		System.out.println("A Python file gives " + error.getClass().getSimpleName() + ":\n"
				+ error.getSource().substring(0, error.getSource().indexOf('\n', 50)));
		notebook.delete();
		script.delete();
	}

	private static void runContext() throws Exception {
		Process process = new Process();
		PythonContext context = new PythonContext(new OperatorDescription("python_context"));
		process.getRootOperator().getSubprocess(0).addOperator(context);
		PythonLearner learner = new PythonLearner(new OperatorDescription("python_learner"));
		context.getSubprocess(0).addOperator(learner);
		context.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(learner.getInputPorts().getPortByIndex(0));
		learner.getOutputPorts().getPortByIndex(0).connectTo(context.getSubprocess(0).getInnerSinks().getPortByIndex(0));

		context.getInputPorts().getPortByIndex(0).receive(new ConnectionInformationContainerIOObject(new ConnectionInformation(
				"python_scripting:standpy", Collections.singletonMap("server.url", "http://localhost:8080"))));
		context.getInputPorts().getPortByIndex(1).receive(PythonLearnerExample.exampleSet(true, new double[]{1, 2, 8, 9},
				new String[]{"red", "red", "blue", "blue"}, new String[]{"small", "small", "large", "large"}));
		process.run();

		PythonModel model = context.getOutputPorts().getPortByIndex(1).getData(PythonModel.class);
		System.out.println("Python Context delivered the model: " + model);
		System.out.println("Progress of the context: " + context.getProgress().getProgress() + "%");
		System.out.println("The learner looks up the context's connection: " + PythonContext.lookUpRemoteConnection(learner));
	}
}
