package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PythonOperatorTest {

    private static final String DECLARATION = "{\"name\": \"Learner\", \"parameters\": ["
            + "{\"name\": \"depth\", \"type\": \"integer\", \"default\": 3}, {\"name\": \"rate\", \"type\": \"real\", \"default\": 0.5},"
            + "{\"name\": \"prune\", \"type\": \"boolean\", \"default\": true}, {\"name\": \"mode\", \"default\": \"fast\"}],"
            + "\"inputs\": [{\"name\": \"extra\"}], \"outputs\": [{\"name\": \"columns\"}, {\"name\": \"scores\"}]}";

    @Test
    void compilesTheDeclaredParametersAsJson() throws Exception {
        PythonLearner learner = new PythonLearner(new OperatorDescription("learner"));
        learner.setParameter(PythonOperator.PARAMETER_DECLARATION, DECLARATION);
        learner.reloadDeclaration();
        learner.setParameter("rate", "0.25");
        JSONObject json = new JSONObject(new String(learner.compileParametersAsJson(
                new PythonOperator.ParameterKeyValue("series_name", "sales")), StandardCharsets.UTF_8));
        assertTrue(json.similar(new JSONObject("{\"depth\": 3, \"rate\": 0.25, \"prune\": true, \"mode\": \"fast\", "
                + "\"series_name\": \"sales\"}")), json.toString());

        learner.setParameter("depth", "deep");
        UserError error = assertThrows(UserError.class, learner::compileParametersAsJson);
        assertEquals("python_scripting.invalid_parameter", error.getErrorIdentifier());
    }

    @Test
    void declaredPortsFollowTheStaticOnes() throws Exception {
        PythonLearner learner = new PythonLearner(new OperatorDescription("learner"));
        learner.setParameter(PythonOperator.PARAMETER_DECLARATION, DECLARATION);
        learner.reloadDeclaration();
        learner.reloadDeclaration();
        assertEquals(2, learner.getInputPorts().getNumberOfPorts());
        assertEquals("extra", learner.getInputPorts().getPortByIndex(1).getName());
        assertEquals(4, learner.getOutputPorts().getNumberOfPorts());
        assertEquals("scores", learner.getOutputPorts().getPortByIndex(3).getName());

        learner.setParameter(PythonOperator.PARAMETER_DECLARATION, "{\"name\": \"Learner\"}");
        learner.reloadDeclaration();
        assertEquals(1, learner.getInputPorts().getNumberOfPorts());
        assertEquals(2, learner.getOutputPorts().getNumberOfPorts());
    }
}
