package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.ExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PythonLearnerTest {

    /**
     * @return x (numerical) and color (nominal) regular, and a nominal label if labelled: low for small x, high for
     * large x
     */
    static ExampleSet exampleSet(boolean labelled, double... xs) {
        Attribute x = new Attribute("x", false);
        Attribute color = new Attribute("color", true);
        Attribute label = new Attribute("class", true);
        ExampleTable table = new ExampleTable(Arrays.asList(x, color, label));
        for (double value : xs) {
            table.addDataRow(new double[]{value, color.getMapping().mapString(value < 5 ? "red" : "blue"),
                    label.getMapping().mapString(value < 5 ? "low" : "high")});
        }
        Attributes attributes = new Attributes();
        attributes.addRegular(x);
        attributes.addRegular(color);
        if (labelled) {
            attributes.setSpecialAttribute(label, Attributes.LABEL_NAME);
        }
        return new SimpleExampleSet(table, attributes);
    }

    static PythonLearner learner(ExampleSet data) {
        PythonLearner learner = new PythonLearner(new OperatorDescription("python_learner"));
        learner.getInputPorts().getPortByIndex(0).receive(data);
        return learner;
    }

    @Test
    void trainsWithTheDefaultScriptAndAppliesTheModel() throws Exception {
        ExampleSet data = exampleSet(true, 1, 2, 8, 9, 10);
        PythonLearner learner = learner(data);
        learner.doWork();

        PythonModel model = learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class);
        assertSame(data, learner.getOutputPorts().getPortByIndex(1).getData(ExampleSet.class));
        assertEquals("Python Learner: high", model.toString());
        ExampleSet applied = model.apply(exampleSet(false, 0, 4, 7, 12));
        Attribute prediction = applied.getAttributes().get("prediction(class)");
        StringBuilder predictions = new StringBuilder();
        for (Example example : applied) {
            predictions.append(prediction.getMapping().mapIndex((int) example.getValue(prediction))).append(' ');
        }
        assertEquals("high high high high ", predictions.toString());
    }

    @Test
    void trainsWithoutLabelWhenDeclaredUnlabeled() throws Exception {
        PythonLearner learner = learner(exampleSet(false, 1, 2, 3));
        learner.setParameter(PythonOperator.PARAMETER_DECLARATION, "{\"name\": \"Means\", \"capabilities\": [\"unlabeled\", "
                + "\"numerical attributes\", \"binominal attributes\"]}");
        learner.setParameter(PythonOperator.PARAMETER_SCRIPT, "def train(data, parameters):\n"
                + "    return data['x'].mean()\n\ndef apply(model, data):\n    return data['x'] - model\n");
        learner.doWork();
        PythonModel model = learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class);
        assertEquals("Means: 2.0", model.toString());

        ExampleSet applied = model.apply(exampleSet(false, 0, 4, 7));
        Attribute prediction = applied.getAttributes().get("prediction");
        assertEquals("prediction", applied.getAttributes().getRole(prediction).getSpecialName());
        StringBuilder predictions = new StringBuilder();
        for (Example example : applied) {
            predictions.append(example.getValue(prediction)).append(' ');
        }
        assertEquals("-2.0 2.0 5.0 ", predictions.toString());
    }

    @Test
    void dropsSpecialAttributesOnlyWhenDeclared() throws Exception {
        String[] expected = {"Columns: x,color|class", "Columns: x,color,id|class", "Columns: x,color", "Columns: x,color,class,id"};
        for (int run = 0; run < expected.length; run++) {
            ExampleSet data = exampleSet(true, 1, 2, 8);
            Attribute id = new Attribute("id", false);
            data.getExampleTable().addAttribute(id);
            data.getAttributes().setSpecialAttribute(id, "id");
            PythonLearner learner = learner(data);
            boolean unsupervised = run >= 2;
            learner.setParameter(PythonOperator.PARAMETER_DECLARATION, "{\"name\": \"Columns\", \"drop_special\": " + (run % 2 == 0)
                    + ", \"capabilities\": [\"numerical attributes\", \"binominal attributes\", \"binominal label\""
                    + (unsupervised ? ", \"unlabeled\"]}" : "]}"));
            learner.setParameter(PythonOperator.PARAMETER_SCRIPT, unsupervised
                    ? "def train(data, parameters):\n    return ','.join(data.columns)\n"
                    : "def train(data, label, parameters):\n    return ','.join(data.columns) + '|' + label.name\n");
            learner.doWork();
            assertEquals(expected[run], learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class).toString());
        }
    }

    @Test
    void refusesAnExampleSetWithoutLabel() {
        UserError error = assertThrows(UserError.class, () -> learner(exampleSet(false, 1, 2)).doWork());
        assertEquals("105", error.getErrorIdentifier());
    }

    @Test
    void reportsTheErrorOfTheScript() {
        PythonLearner learner = learner(exampleSet(true, 1, 2, 8));
        learner.setParameter(PythonOperator.PARAMETER_SCRIPT, "def train(data, label, parameters):\n"
                + "    raise ValueError('too few examples')\n");
        UserError error = assertThrows(UserError.class, learner::doWork);
        assertEquals("python_scripting.python_runner_error", error.getErrorIdentifier());
        assertTrue(error.getMessage().endsWith("ValueError: too few examples"), error.getMessage());
    }

    @Test
    void refusesTheWrongNumberOfOutputs() {
        PythonLearner learner = learner(exampleSet(true, 1, 2, 8));
        learner.setParameter(PythonOperator.PARAMETER_SCRIPT, "def train(data, label, parameters):\n"
                + "    return 'model', data\n");
        UserError error = assertThrows(UserError.class, learner::doWork);
        // PythonLearner reports the mismatch inside its catch-all, so it arrives as the cause of a runner error
        assertEquals("python_scripting.mismatching_outputs", ((UserError) error.getCause()).getErrorIdentifier());
        assertTrue(error.getMessage().contains("must return 2 outputs, but it returned 3"), error.getMessage());
    }
}
