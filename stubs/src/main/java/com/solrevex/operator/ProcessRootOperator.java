/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

import com.solrevex.Process;
import com.solrevex.ProcessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The root operator of a process: its one subprocess is the main process, and it tells the process listeners when the
 * process and each operator in it start and end. A listener may remove itself while it is told.
 */
public class ProcessRootOperator extends OperatorChain {

	private final Process process;
	private final List<ProcessListener> listeners = new ArrayList<>();

	public ProcessRootOperator(Process process) {
		super(new OperatorDescription("process"), "Main Process");
		this.process = process;
	}

	@Override
	public Process getProcess() {
		return process;
	}

	public void addProcessListener(ProcessListener listener) {
		listeners.add(listener);
	}

	public void removeProcessListener(ProcessListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void execute() throws OperatorException {
		for (ProcessListener listener : new ArrayList<>(listeners)) {
			listener.processStarts(process);
		}
		try {
			super.execute();
		} finally {
			for (ProcessListener listener : new ArrayList<>(listeners)) {
				listener.processEnded(process);
			}
		}
	}

	void processStartedOperator(Operator operator) {
		for (ProcessListener listener : new ArrayList<>(listeners)) {
			listener.processStartedOperator(process, operator);
		}
	}

	void processFinishedOperator(Operator operator) {
		for (ProcessListener listener : new ArrayList<>(listeners)) {
			listener.processFinishedOperator(process, operator);
		}
	}
}
