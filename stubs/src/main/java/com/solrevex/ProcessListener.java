/*
 * Plain stand-in for the SolreVex studio's interface of the same name, which can't be had here.
 */
package com.solrevex;

import com.solrevex.operator.Operator;

/**
 * Told by a process's root operator when the process and each of its operators start and end.
 */
public interface ProcessListener {

	void processStarts(Process process);

	void processStartedOperator(Process process, Operator op);

	void processFinishedOperator(Process process, Operator op);

	void processEnded(Process process);
}
