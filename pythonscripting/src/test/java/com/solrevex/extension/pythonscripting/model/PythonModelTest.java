package com.solrevex.extension.pythonscripting.model;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.ExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.extension.pythonscripting.operator.EnvironmentTools;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.extension.pythonscripting.operator.PythonOperator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PythonModelTest {

    /**
     * @return x and the numerical label y = 2x + 1
     */
    private static ExampleSet line(double... xs) {
        Attribute x = new Attribute("x", false);
        Attribute y = new Attribute("y", false);
        ExampleTable table = new ExampleTable(Arrays.asList(x, y));
        for (double value : xs) {
            table.addDataRow(new double[]{value, 2 * value + 1});
        }
        Attributes attributes = new Attributes();
        attributes.addRegular(x);
        attributes.setSpecialAttribute(y, Attributes.LABEL_NAME);
        return new SimpleExampleSet(table, attributes);
    }

    @Test
    void predictsNumbersInTheEnvironmentOfTheLearner() throws Exception {
        PythonLearner learner = new PythonLearner(new OperatorDescription("learner"));
        learner.getInputPorts().getPortByIndex(0).receive(line(0, 1, 2, 3));
        learner.setParameter(PythonOperator.PARAMETER_USE_DEFAULT_PYTHON, "false");
        learner.setParameter(PythonOperator.PARAMETER_ENVIRONMENT,
                System.getProperty(EnvironmentTools.SETTINGS_GROUP + "." + EnvironmentTools.SETTING_DEFAULT_ENVIRONMENT));
        learner.doWork();
        PythonModel model = learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class);
        assertFalse(model.isDefaultPython());
        assertEquals(EnvironmentTools.PACKAGE_MANAGER_VENV, model.getPackageManager());

        ExampleSet applied = model.apply(line(10, -1));
        Attribute prediction = applied.getAttributes().get("prediction(y)");
        double[] predictions = new double[2];
        int row = 0;
        for (Example example : applied) {
            predictions[row++] = example.getValue(prediction);
        }
        // the default script predicts the mean of the numerical label
        assertArrayEquals(new double[]{4, 4}, predictions, 1e-9);

        model.setPackageManager("conda");
        UserError error = assertThrows(UserError.class, () -> model.apply(line(1)));
        assertEquals("python_scripting.invalid_environment", error.getErrorIdentifier());
    }
}
