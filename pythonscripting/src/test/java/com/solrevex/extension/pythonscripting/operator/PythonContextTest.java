package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.Process;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ConnectionInformationContainerIOObject;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.operator.DummyOperator;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PythonContextTest {

    @Test
    void runsTheNestedLearnerOnTheDataPassedInAndDeliversItsModel() throws Exception {
        Process process = new Process();
        PythonContext context = new PythonContext(new OperatorDescription("python_context"));
        process.getRootOperator().getSubprocess(0).addOperator(context);
        PythonLearner learner = new PythonLearner(new OperatorDescription("python_learner"));
        nest(context, learner);
        ConnectionInformationContainerIOObject connection = connection("python_scripting:standpy", "http://localhost:8080");
        context.getInputPorts().getPortByIndex(0).receive(connection);
        context.getInputPorts().getPortByIndex(1).receive(PythonLearnerTest.exampleSet(true, 1, 8, 9));
        process.run();

        PythonModel model = context.getOutputPorts().getPortByIndex(1).getData(PythonModel.class);
        assertEquals("Python Learner: high", model.toString());
        assertSame(connection, context.getOutputPorts().getPortByIndex(0).getData(IOObject.class));
        assertEquals(100, context.getProgress().getProgress());
        assertEquals(Collections.singletonMap("server.url", "http://localhost:8080"), PythonContext.lookUpRemoteConnection(learner));
    }

    @Test
    void progressCountsTheEnabledNestedOperatorsAndNothingStaleIsPassedOn() throws Exception {
        Process process = new Process();
        PythonContext context = new PythonContext(new OperatorDescription("python_context"));
        process.getRootOperator().getSubprocess(0).addOperator(context);
        Operator copy = new Operator(new OperatorDescription("copy")) {
            {
                getInputPorts().createPort("in");
                getOutputPorts().createPort("out");
            }

            @Override
            public void doWork() throws OperatorException {
                getOutputPorts().getPortByIndex(0).deliver(getInputPorts().getPortByIndex(0).getData(IOObject.class));
            }
        };
        nest(context, copy);
        DummyOperator disabled = new DummyOperator(new OperatorDescription("disabled"));
        disabled.setEnabled(false);
        context.getSubprocess(0).addOperator(disabled);
        ExampleSet data = PythonLearnerTest.exampleSet(false, 1);
        context.getInputPorts().getPortByIndex(1).receive(data);
        process.run();
        assertSame(data, context.getOutputPorts().getPortByIndex(1).getData(ExampleSet.class));
        assertEquals(100, context.getProgress().getProgress());

        copy.setEnabled(false);
        process.run();
        assertNull(context.getOutputPorts().getPortByIndex(1).getDataOrNull(IOObject.class));
    }

    @Test
    void aNestedOperatorFindsTheConnectionOfTheNearestEnabledContext() throws Exception {
        PythonContext outer = new PythonContext(new OperatorDescription("outer"));
        PythonContext inner = new PythonContext(new OperatorDescription("inner"));
        OperatorChain chain = new OperatorChain(new OperatorDescription("chain"), "Subprocess");
        DummyOperator operator = new DummyOperator(new OperatorDescription("operator"));
        outer.getSubprocess(0).addOperator(inner);
        inner.getSubprocess(0).addOperator(chain);
        chain.getSubprocess(0).addOperator(operator);
        outer.getInputPorts().getPortByIndex(0).receive(connection("python_scripting:standpy", "outer"));
        inner.getInputPorts().getPortByIndex(0).receive(connection("python_scripting:standpy", "inner"));

        assertNull(PythonContext.lookUpRemoteConnection(outer));
        assertEquals("inner", PythonContext.lookUpRemoteConnection(operator).get("server.url"));
        inner.setParameter("enabled", "false");
        assertEquals("outer", PythonContext.lookUpRemoteConnection(operator).get("server.url"));
        inner.setParameter("enabled", "true");
        inner.setEnabled(false);
        assertEquals("outer", PythonContext.lookUpRemoteConnection(operator).get("server.url"));

        PythonContext unconnected = new PythonContext(new OperatorDescription("unconnected"));
        unconnected.getSubprocess(0).addOperator(operator);
        assertThrows(UserError.class, () -> PythonContext.lookUpRemoteConnection(operator));
    }

    /**
     * Puts the operator into the context, its first input and output connected to the context's first pair.
     */
    private static void nest(PythonContext context, Operator operator) {
        context.getSubprocess(0).addOperator(operator);
        context.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(operator.getInputPorts().getPortByIndex(0));
        operator.getOutputPorts().getPortByIndex(0).connectTo(context.getSubprocess(0).getInnerSinks().getPortByIndex(0));
    }

    private static ConnectionInformationContainerIOObject connection(String type, String url) {
        Map<String, String> values = Collections.singletonMap("server.url", url);
        return new ConnectionInformationContainerIOObject(new ConnectionInformation(type, values));
    }
}
