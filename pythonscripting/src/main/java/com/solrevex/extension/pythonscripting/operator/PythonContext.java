/*
 * Wraps a nested subprocess: data on the outer input ports is passed to the inner sources, the
 * enabled inner operators run while a progress counter is kept, and inner sink data is passed to
 * the outer outputs. Nested operators call lookUpRemoteConnection, which walks up the operator
 * tree to the nearest enabled context whose enabled parameter is true. It returns that context's
 * connection values after value injection. Progress comes from a listener attached to the root
 * operator for the duration of one run.
 */
package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.Process;
import com.solrevex.ProcessListener;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.valueprovider.handler.ValueProviderHandlerRegistry;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.PortPairExtender;
import com.solrevex.operator.ports.metadata.SubprocessTransformRule;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;

import java.util.List;
import java.util.Map;

public class PythonContext extends OperatorChain {
    private static final String PARAMETER_ENABLED = "enabled";
    /**
     * Each outer input port pairs with an inner source; outputExtender likewise pairs each inner
     * sink with an outer output port.
     */
    private final PortPairExtender inputExtender = new PortPairExtender("in", getInputPorts(), getSubprocess(0).getInnerSources());
    private final PortPairExtender outputExtender = new PortPairExtender("out", getSubprocess(0).getInnerSinks(), getOutputPorts());
    private final ConnectionInformationSelector selector = new ConnectionInformationSelector(this, "python_scripting:standpy");

    public PythonContext(OperatorDescription description) {
        super(description, "Nested Process");
        inputExtender.start();
        outputExtender.start();
        // Metadata flows in rule order: inputs pass through, then the subprocess transforms them,
        // then the results reach the outputs.
        getTransformer().addRule(inputExtender.makePassThroughRule());
        getTransformer().addRule(new SubprocessTransformRule(getSubprocess(0)));
        getTransformer().addRule(outputExtender.makePassThroughRule());
    }

    @Override
    public void doWork() throws OperatorException {
        // The progress total counts only enabled operators of the first subprocess.
        int numOperators = getSubprocess(0).getEnabledOperators().size();
        getProgress().setTotal(numOperators);
        // The listener sees every operator in the whole process, so it counts only those whose
        // direct parent is this context.
        getProcess().getRootOperator().addProcessListener(new ProcessListener() {

            private int counter = 0;

            @Override
            public void processStarts(Process process) {
                // nothing to do
            }

            @Override
            public void processStartedOperator(Process process, Operator op) {
                // nothing to do
            }

            @Override
            public void processFinishedOperator(Process process, Operator op) {
                // update progress
                try {
                    if (op.getParent() != null && op.getParent().equals(PythonContext.this)) {
                        getProgress().setCompleted(++counter);
                    }
                }catch (ProcessStoppedException e){
                    getProcess().getRootOperator().removeProcessListener(this);
                }
                // Once the count reaches the total, the listener removes itself; with three
                // enabled inner operators, the third finish detaches it.
                if (counter == numOperators) {
                    getProcess().getRootOperator().removeProcessListener(this);
                }
            }

            @Override
            public void processEnded(Process process) {
                // Detaching at process end also covers runs where fewer operators finish than were
                // counted.
                getProcess().getRootOperator().removeProcessListener(this);
            }
        });
        // Inner sinks are cleared first so that outputs forward only data delivered during this
        // run.
        clearAllInnerSinks();
        inputExtender.passDataThrough();
        super.doWork();
        outputExtender.passDataThrough();
        selector.passDataThrough();
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = ConnectionInformationSelector.createParameterTypes(selector);
        // Defaults to true, so a context overrides nested Python operators unless this is
        // unchecked.
        types.add(new ParameterTypeBoolean(PARAMETER_ENABLED, "Override environment configuration of nested Python operators.", true));
        return types;
    }

    private ConnectionInformation getConnection() throws UserError {
        return selector.getConnection();
    }

    /**
     * Looks up the connection information for connecting to a remote compute service in a python context.
     *
     * @param operator the operator requiring the connection information.
     * @return the properties for connecting to a remote compute service or {@code null} if no context has been
     * configured with connection information.
     * @throws UserError in case the connection information could not be obtained.
     */
    public static Map<String, String> lookUpRemoteConnection(Operator operator) throws UserError {
        // The search begins at the parent, so the operator itself is never checked; a null
        // operator yields null.
        Operator parent = operator == null ? null : operator.getParent();
        while (parent != null) {
            // Disabled contexts, and contexts whose enabled parameter is false, are skipped and
            // the search continues upward. An outer context can then still apply.
            if (parent.isEnabled() && parent instanceof PythonContext) {
                PythonContext context = (PythonContext) parent;
                if (context.getParameterAsBoolean(PARAMETER_ENABLED)) {
                    return ValueProviderHandlerRegistry.getInstance().injectValues(context.getConnection(), parent, false);
                }
            }
            parent = parent.getParent();
        }
        // Reached when no ancestor qualifies, telling the caller that no context connection is
        // configured.
        return null;
    }
}
