package examples;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.ExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.operator.OperatorDescription;

import java.util.Arrays;

/**
 * Does the host's part for the Python Learner: creates the operator, puts a labelled example set on its input port,
 * runs it with its default script, takes the model, applies it to another example set and prints the model's
 * description and the predictions. The default Python is the virtual environment that the system property
 * {@code python_scripting.default_environment} names (the examples' exec command sets it).
 */
public class PythonLearnerExample {

	public static void main(String[] args) throws Exception {
		PythonLearner learner = new PythonLearner(new OperatorDescription("python_learner"));
		learner.getInputPorts().getPortByIndex(0).receive(exampleSet(true, new double[]{1, 2, 3, 7, 8, 9},
				new String[]{"red", "red", "blue", "blue", "green", "green"}, new String[]{"small", "small", "small", "large", "large", "large"}));
		learner.doWork();
		PythonModel model = learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class);
		System.out.println("Model: " + model);

		ExampleSet applied = model.apply(exampleSet(false, new double[]{0.5, 4, 6, 10}, new String[]{"red", "blue", "blue", "green"}, null));
		Attribute size = applied.getAttributes().get("size");
		Attribute prediction = applied.getAttributes().get("prediction(class)");
		for (Example example : applied) {
			System.out.println("size " + example.getValue(size) + " -> " + prediction.getMapping().mapIndex((int) example.getValue(prediction)));
		}
	}

	static ExampleSet exampleSet(boolean labelled, double[] sizes, String[] colors, String[] classes) {
		Attribute size = new Attribute("size", false);
		Attribute color = new Attribute("color", true);
		Attribute label = new Attribute("class", true);
		ExampleTable table = new ExampleTable(Arrays.asList(size, color, label));
		for (int i = 0; i < sizes.length; i++) {
			table.addDataRow(new double[]{sizes[i], color.getMapping().mapString(colors[i]),
					labelled ? label.getMapping().mapString(classes[i]) : Double.NaN});
		}
		Attributes attributes = new Attributes();
		attributes.addRegular(size);
		attributes.addRegular(color);
		if (labelled) {
			attributes.setSpecialAttribute(label, Attributes.LABEL_NAME);
		}
		return new SimpleExampleSet(table, attributes);
	}
}
