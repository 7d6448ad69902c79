/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * How far an operator has got: the steps completed of a total.
 */
public class OperatorProgress {

	private final Operator operator;
	private int total;
	private int completed;

	public OperatorProgress(Operator operator) {
		this.operator = operator;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Sets the steps completed, and stops here if the process was asked to stop.
	 */
	public void setCompleted(int completed) throws ProcessStoppedException {
		this.completed = completed;
		operator.checkForStop();
	}

	/**
	 * @return the percentage completed, 0 while there is no total
	 */
	public int getProgress() {
		return total <= 0 ? 0 : completed * 100 / total;
	}
}
