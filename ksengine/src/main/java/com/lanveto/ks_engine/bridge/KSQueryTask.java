/*
 * Collects one query's reply through a small state machine and turns the final state into the
 * outcome of a FutureTask. The caller feeds lines with addResultLine or addErrorLine, then calls
 * one of the mark methods; running the future task afterwards yields a KSResult or throws. The
 * state is read and changed only through synchronized getState and setState, and setState rejects
 * illegal transitions. The future task must run only after an end state is reached, otherwise it
 * throws a processing exception.
 */
package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineQueryProcessingException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryResultException;
import com.lanveto.ks_engine.query.KSError;
import com.lanveto.ks_engine.query.KSQuery;
import com.lanveto.ks_engine.query.KSResult;
import com.solrevex.tools.ValidationUtilV2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * A query sent to the KS engine, collecting its result or error lines.
 *
 */
class KSQueryTask {

	/**
	 * READY is the start state, the two reading states are intermediate, and SUCCESS, ERROR, EMPTY
	 * and EXCEPTION are the end states that the future task maps to an outcome.
	 */
	private static final int STATE_READY = 0;
	private static final int STATE_READING_RESULT = 1;
	private static final int STATE_READING_ERROR = 2;
	private static final int STATE_SUCCESS = 3;
	private static final int STATE_ERROR = 4;
	private static final int STATE_EMPTY = 5;
	private static final int STATE_EXCEPTION = -1;
	private final KSQuery query;
	private final List<String> resultCollector;
	private final List<String> errorCollector;
	private final FutureTask<KSResult> futureTask;
	/**
	 * Assigned only in markException, and only after the state change succeeds.
	 */
	private Exception ex;
	private volatile int state;

	KSQueryTask(KSQuery query) {
		this.query = query;
		resultCollector = new ArrayList<>();
		errorCollector = new ArrayList<>();
		state = STATE_READY;

		// set up future task:
		// check current state and produce result
		futureTask = new FutureTask<>(() -> {
			// known states, so no switch
			if (isSuccess()) {
				// The isSuccess check guarantees that getResultLines will not throw here; the same
				// holds for getErrorLines and getException in the branches below.
				return new KSResult(getResultLines());
			} else if (isError()) {
				throw new KSEngineQueryResultException(new KSError(getErrorLines()));
			} else if (isEmpty()) {
				return new KSResult();
			} else if (isException()) {
				throw new KSEngineQueryProcessingException(getException());
			}

			// should not be reached
			throw new KSEngineQueryProcessingException(new IllegalStateException("KS engine query completion task was running before end state was reached!"));

		});
	}

	KSQuery getQuery() {
		return query;
	}

	void addResultLine(String line) {
		// The first line moves READY to READING_RESULT, and later lines request the same state,
		// which setState ignores. An error line after any result line throws, because
		// READING_ERROR can only be entered from READY.
		setState(STATE_READING_RESULT);
		resultCollector.add(ValidationUtilV2.requireNonNull(line, "line"));
	}

	void addErrorLine(String line) {
		setState(STATE_READING_ERROR);
		errorCollector.add(ValidationUtilV2.requireNonNull(line, "line"));
	}

	FutureTask<KSResult> getFutureTask() {
		return futureTask;
	}

	void markSuccessful() {
		setState(STATE_SUCCESS);
	}

	void markError() {
		setState(STATE_ERROR);
	}

	void markEmpty() {
		setState(STATE_EMPTY);
	}

	/**
	 * The state is set before ex is stored, so a rejected transition (after success or error)
	 * leaves ex unchanged. A second call passes the same-state check and replaces the stored
	 * exception.
	 */
	void markException(Exception ex) {
		ValidationUtilV2.requireNonNull(ex, "ex");
		setState(STATE_EXCEPTION);
		this.ex = ex;
	}

	boolean isReadingResult() {
		return getState() == STATE_READING_RESULT;
	}

	boolean isSuccess() {
		return getState() == STATE_SUCCESS;
	}

	boolean isReadingError() {
		return getState() == STATE_READING_ERROR;
	}

	boolean isError() {
		return getState() == STATE_ERROR;
	}

	boolean isEmpty() {
		return getState() == STATE_EMPTY;
	}

	boolean isException() {
		return getState() == STATE_EXCEPTION;
	}

	List<String> getResultLines() {
		int curState = getState();
		if (curState != STATE_SUCCESS) {
			throw new IllegalStateException(String.format("Cannot get result because state was %d", curState));
		}
		// The collector list itself is returned, so later changes to it are visible to the caller.
		return resultCollector;
	}

	List<String> getErrorLines() {
		int curState = getState();
		if (curState != STATE_ERROR) {
			throw new IllegalStateException(String.format("Cannot get error because state was %d", curState));
		}
		return errorCollector;
	}

	Exception getException() {
		int curState = getState();
		if (curState != STATE_EXCEPTION) {
			throw new IllegalStateException(String.format("Cannot get exception because state was %d", curState));
		}
		return ex;
	}

	/**
	 *
	 * @return the state
	 */
	synchronized int getState() {
		return state;
	}

	/**
	 * Update the state, must follow these rules: (current -> new)
	 * 
	 * <ul>
	 * <li>ready {any} -> reading result | reading error | empty</li>
	 * <li>reading result -> success</li>
	 * <li>reading error -> error</li>
	 * <li>any except success | error -> exception</li>
	 * </ul>
	 * 
	 * @param newState
	 *            the state to set
	 */
	private synchronized void setState(int newState) {
		int oldState = state;
		// Repeated requests for the current state are no-ops; for example, markEmpty twice or many
		// addResultLine calls.
		if (oldState == newState) {
			// may happen when we are updating the same state, but that does not do anything, so better do nothing then be inconsistent
			return;
		}

		// Example: READY to READING_RESULT to SUCCESS is accepted, but READY straight to SUCCESS
		// is rejected, since SUCCESS requires READING_RESULT. EXCEPTION is accepted from every
		// state except SUCCESS and ERROR.
		switch (newState) {
			case STATE_READING_RESULT:
			case STATE_READING_ERROR:
			case STATE_EMPTY:
				if (oldState != STATE_READY) {
					throw new IllegalStateException(String.format("KS query task was already in state %d, but wanted to transition to %d", oldState, newState));
				}
				break;
			case STATE_EXCEPTION:
				if (oldState == STATE_SUCCESS || oldState == STATE_ERROR) {
					throw new IllegalStateException("KS query task was already in success / error state before exception state transition");
				}
				break;
			case STATE_ERROR:
				if (oldState != STATE_READING_ERROR) {
					throw new IllegalStateException("KS query task was not in reading error state before error state transition");
				}
				break;
			case STATE_SUCCESS:
				if (oldState != STATE_READING_RESULT) {
					throw new IllegalStateException("KS query task was not in reading result state before success state transition");
				}
				break;
			// No transition returns to READY, so each task serves a single query.
			case STATE_READY:
				throw new IllegalStateException(String.format("KS query task was already in state %d, but wanted to transition to ready", oldState));
			default:
				throw new IllegalStateException(String.format("KS query task transition to unknown state: %d", newState));
		}

		this.state = newState;
	}
}
