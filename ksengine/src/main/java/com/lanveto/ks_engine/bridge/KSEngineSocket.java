/*
 * Manages the single line-based socket connection to the KS engine and sends queries over it one
 * at a time. A submitter thread takes queued tasks and waits on a Phaser until the reader thread
 * calls arrive(), which it does after the engine reports ready following login or the previous
 * query. The reader routes each incoming line into the login task or the current task and
 * completes that task's future on a separate thread. Status changes reach registered listeners
 * through one notifier thread. The expected order is initialize(), connectToSocket(), and then
 * login() once the reader has set CONNECTED; shutdown() stops both loops, and initialize() is
 * needed again afterwards.
 */
package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineLoginException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryProcessingException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryQueueFullException;
import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.listener.KSEngineSocketListener;
import com.lanveto.ks_engine.bridge.util.KSEngineConstants;
import com.lanveto.ks_engine.query.KSCustomQuery;
import com.lanveto.ks_engine.query.KSError;
import com.lanveto.ks_engine.query.KSQuery;
import com.lanveto.ks_engine.query.KSResult;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

enum KSEngineSocket {

	INSTANCE;

	/**
	 * Synchronized list; every iteration below holds the list's own lock so that registration
	 * cannot interleave with notification.
	 */
	private final List<KSEngineSocketListener> listenerList = Collections.synchronizedList(new ArrayList<>());
	/**
	 * One daemon thread, so listener callbacks run one at a time in submission order and never
	 * block the reader or the submitter.
	 */
	private final ExecutorService listenerNotificationService = Executors.newFixedThreadPool(1, r -> {
		Thread t = new Thread(r, "ks-engine-socket-listener-notifier");
		t.setDaemon(true);
		return t;
	});
	private final ExecutorService readerService = Executors.newFixedThreadPool(1, r -> {
		Thread t = new Thread(r, "ks-engine-connection-reader");
		t.setDaemon(true);
		return t;
	});
	private final ExecutorService queryService = Executors.newFixedThreadPool(1, r -> {
		Thread t = new Thread(r, "ks-engine-query-submitter");
		t.setDaemon(true);
		return t;
	});

	private final AtomicBoolean initialized = new AtomicBoolean(false);

	private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);

	/**
	 * Counts consecutive connection failures reported to listeners; it is reset when the engine
	 * sends its login prompt and on shutdown, but not on an ordinary reader reset.
	 */
	private final AtomicInteger errorCounter = new AtomicInteger(0);

	private Socket clientSocket;
	private BufferedReader in;
	private PrintWriter out;
	/**
	 * Gate between the reader and the submitter, with one registered party: each arrive() advances
	 * the phase by one. It is volatile because closeSocketAndResetState replaces it from other
	 * threads while the submitter reads it.
	 */
	private volatile Phaser submissionPhaser;
	/**
	 * The phase the submitter waits for next. Trace: a fresh phaser is at 0; the login READY moves
	 * it to 1; query A awaits 0 and passes; query B awaits 1 and blocks until A's READY moves it
	 * to 2.
	 */
	private final AtomicInteger phase = new AtomicInteger(0);
	/**
	 * Bounded to 128 pending tasks; submitQuery fails rather than blocks when it is full.
	 */
	private final LinkedBlockingQueue<KSQueryTask> queryQueue = new LinkedBlockingQueue<>(128);

	private volatile KSQueryTask loginTask = null;
	/**
	 * Task whose response is being read. The submitter sets it and the reader clears it, hence
	 * volatile.
	 */
	private volatile KSQueryTask currentTask = null;
	private volatile SocketStatus socketStatus = SocketStatus.CLOSED;

	/**
	 * Can be called repeatedly but will only have the desired effect once.
	 */
	synchronized void initialize() {
		// Only the first call after construction or after shutdown() starts a submitter loop;
		// later calls do nothing.
		if (initialized.compareAndSet(false, true)) {
			LogService.getRoot().log(Level.FINE, "Initializing KS engine socket");
			// Phase 0 with one party means the first query cannot be sent until the reader sees
			// READY after login.
			submissionPhaser = new Phaser(1);
			phase.set(0);
			shutdownRequested.set(false);
			queryService.submit(createSubmissionSender());
		}
	}

	void registerSocketListener(KSEngineSocketListener listener) {
		listenerList.add(ValidationUtilV2.requireNonNull(listener, "listener"));
		// A new listener immediately gets the current status. Nothing is sent while the status is
		// LOGGING_IN.
		notifyListeners(Collections.singletonList(listener), socketStatus);
	}

	void unregisterSocketListener(KSEngineSocketListener listener) {
		listenerList.remove(ValidationUtilV2.requireNonNull(listener, "listener"));
	}

	synchronized void connectToSocket(String host, int port) {
		// closeSocket() nulls this field, so a reconnect needs a close first.
		if (clientSocket != null) {
			LogService.getRoot().log(Level.WARNING, "Cannot connect KS engine socket, socket already set!");
			return;
		}
		try {
			clientSocket = new Socket(host, port);

			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Autoflush makes each println go out at once; write failures surface only through
			// checkError() in the submitter.
			out = new PrintWriter(clientSocket.getOutputStream(), true);

		} catch (IOException e) {
			// No reader is started after a failure, and the status stays unchanged.
			notifyListenersConnectionFailure(errorCounter.incrementAndGet(), e);
			return;
		}
		// we only get here (so, register the listener) if nothing failed
		readerService.submit(createSocketStreamListenerRunnable());
	}

	synchronized void login(String workspaceLocation, String user) throws KSEngineLoginException {
		// CONNECTED is set only by the reader when it sees the engine's login prompt.
		if (socketStatus != SocketStatus.CONNECTED) {
			throw new KSEngineLoginException("Socket connection was not waiting for login, but was: " + socketStatus);
		}

		// The status must be LOGGING_IN before the command is written, so the reader routes the
		// reply to loginTask. The command bypasses the query queue and the phaser.
		setSocketStatus(SocketStatus.LOGGING_IN);
		loginTask = new KSQueryTask(new KSCustomQuery(
				String.format("Mining Location=%s;UID=%s;authenticator=NOT_SECURE_AUTHENTICATION;ENHANCED_TIME=true",
						workspaceLocation, user)));
		out.println(loginTask.getQuery().getProcessedQuery());
	}

	synchronized Future<KSResult> submitQuery(KSQuery query) throws KSEngineQueryQueueFullException {
		KSQueryTask task = new KSQueryTask(query);
		// Non-blocking offer; the returned future completes only after the reader has processed
		// the engine's response and the completion thread has run it.
		if (!queryQueue.offer(task)) {
			throw new KSEngineQueryQueueFullException("Could not submit query, queue was full");
		}
		LogService.getRoot().log(Level.FINE, "KS engine query added to queue: " + query);
		return task.getFutureTask();
	}

	synchronized void closeSocket() {
		try {
			// CLOSED is set before closing, so the readLine failure this causes in the reader
			// counts as a connection failure, or is ignored during shutdown, rather than as a
			// failed query.
			setSocketStatus(SocketStatus.CLOSED);
			if (clientSocket != null) {
				clientSocket.close();
			}
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to close connection socket to KS engine.", e);
		} finally {
			// Cleared even if close() threw, so connectToSocket can open a new socket.
			clientSocket = null;
		}
	}

	/**
	 * Shuts down the socket and stops the submission of queries<br/>
	 * A new call to {@link #initialize()} is necessary to start the engine again<br/>
	 * Will terminate all requests immediately - running and pending.
	 */
	void shutdown() {
		if (initialized.compareAndSet(true, false)) {
			// Set before closing so both loops stop and the reader's catch block sends no failure
			// notification.
			shutdownRequested.set(true);
			closeSocketAndResetState(new KSEngineShutdownException("KS engine shutting down."), true);
		}
	}

	/**
	 * Closes the socket and drops all pending and running queries.
	 * 
	 * @param e
	 *            the exception to mark for a possibly running task
	 * @param resetErrorCounter
	 *            whether the error counter should be reset
	 */
	private void closeSocketAndResetState(Exception e, boolean resetErrorCounter) {
		closeSocket();
		// The phaser is swapped before forceTermination: a submitter blocked on the old one gets a
		// negative phase and fails its task, while later tasks wait on the new phaser at phase 0
		// for the next login.
		Phaser finishedPhaser = submissionPhaser;
		submissionPhaser = new Phaser(1);
		phase.set(0);
		finishedPhaser.forceTermination();
		if (resetErrorCounter) {
			errorCounter.set(0);
		}
		// drop all pending queries
		queryQueue.clear();

		// end exceptionally if we currently have a query running
		if (currentTask != null) {
			// Queued tasks are dropped above; only the task already sent is completed, and it
			// fails with the given exception.
			currentTask.markException(e);
			completeQueryTaskAsync(currentTask);
			currentTask = null;
		}
	}

	private Runnable createSocketStreamListenerRunnable() {
		return () -> {
			try {
				// readLine blocks, so the flag is noticed only after the next line or when closing
				// the socket makes readLine throw.
				while (!shutdownRequested.get()) {
					String line = in.readLine();
					if (KSEngineSettings.INSTANCE.getDebugMode() == KSDebugMode.ALL) {
						System.out.println(line);
					}
					// End of stream: during login it is taken as rejected credentials; otherwise
					// the engine closed an idle connection. Either way the finally block resets
					// the state.
					if (line == null) {
						if (socketStatus == SocketStatus.LOGGING_IN) {
							notifyListenersLoginFailure(new KSEngineLoginException("Login failed. Invalid credentials?"));

							return;
						} else {
							LogService.getRoot().log(Level.INFO, "Connection was closed by KS engine due to inactivity.");
							closeSocket();
							return;
						}
					}
					// The login prompt ends any run of connection failures and moves the status to
					// CONNECTED, which login() requires.
					if (line.startsWith(KSEngineConstants.PREFIX_KS_LOGIN)) {
						errorCounter.set(0);
						setSocketStatus(SocketStatus.CONNECTED);
					} else if (line.startsWith(KSEngineConstants.PREFIX_KS_READY)) {
						if (currentTask != null) {
							LogService.getRoot().log(Level.FINE, "KS engine query completed, returning result");
							completeCurrentTask();
						} else {
							// READY with no running query is valid only as the end of login; it
							// opens phase 0 so the first queued query can be sent.
							if (socketStatus == SocketStatus.LOGGING_IN) {
								setSocketStatus(SocketStatus.READY);
								loginTask = null;
								submissionPhaser.arrive();
								continue;
							}
							// Thrown into the catch below, which handles it according to the
							// current status.
							throw new IllegalStateException("UNEXPECTED STATE FOR KS ENGINE SOCKET: " + socketStatus);
						}
					} else if (line.startsWith(KSEngineConstants.PREFIX_KS_EMPTY)) {
						if (currentTask != null) {
							LogService.getRoot().log(Level.FINE, "Reading KS engine empty response");
							currentTask.markEmpty();
						} else {
							throw new IllegalStateException("UNEXPECTED STATE WHEN READING EMPTY RESULT: " + socketStatus);
						}
					} else {
						// During login, any unprefixed line is error text. A line arriving while
						// the login task is already reading an error completes the message, which
						// is thrown and then reported by the catch below as a login failure.
						if (socketStatus == SocketStatus.LOGGING_IN) {
							if (loginTask.isReadingError()) {
								loginTask.addErrorLine(line);
								loginTask.markError();
								String errorMsg = new KSError(loginTask.getErrorLines()).getErrorAsString();
								loginTask = null;
								throw new KSEngineLoginException(errorMsg);
							}
							loginTask.addErrorLine(line);
						} else if (currentTask != null) {
							// Prefixed lines choose between result and error; an unprefixed line
							// continues whichever one the task is already reading.
							if (line.startsWith(KSEngineConstants.PREFIX_KS_RESULT)) {
								currentTask.addResultLine(line);
							} else if (line.startsWith(KSEngineConstants.PREFIX_KS_ERROR)) {
								currentTask.addErrorLine(line);
							} else {
								if (currentTask.isReadingResult()) {
									LogService.getRoot().log(Level.FINEST, "Reading KS engine query result line");
									currentTask.addResultLine(line);
								} else if (currentTask.isReadingError()) {
									LogService.getRoot().log(Level.FINEST, "Reading KS engine error line");
									currentTask.addErrorLine(line);
								} else {
									LogService.getRoot().log(Level.SEVERE,
											() -> String.format("UNEXPECTED STATE %d OF KS ENGINE QUERY TASK WHILE READING LINE: %s",
													currentTask.getState(), line));
									throw new IllegalStateException("UNEXPECTED STATE OF KS ENGINE QUERY TASK WHILE READING LINE");
								}
							}
						} else {
							// A line that arrives with no login and no query in progress cannot be
							// attributed, so the reader stops.
							LogService.getRoot().log(Level.SEVERE, () -> String.format("UNEXPECTED RESULT FROM KS ENGINE SOCKET WHILE NOT BUSY: %s", line));
							throw new IllegalStateException("UNEXPECTED RESULT FROM KS ENGINE SOCKET WHILE NOT BUSY");

						}
					}
				}
			} catch (Exception e) {
				// The failure is classified by status: CLOSED means the connection broke, unless a
				// shutdown was requested; LOGGING_IN means a login failure; any other status fails
				// only the running query.
				if (socketStatus == SocketStatus.CLOSED) {
					if (!shutdownRequested.get()) {
						notifyListenersConnectionFailure(errorCounter.incrementAndGet(), e);
					}
				} else if (socketStatus == SocketStatus.LOGGING_IN) {
					notifyListenersLoginFailure(e);
				} else {
					LogService.getRoot().log(Level.SEVERE, "Error for KS socket connection: " + e.getMessage(), e);
					if (currentTask != null) {
						currentTask.markException(e);
						completeQueryTaskAsync(currentTask);
						currentTask = null;
					}
				}
			} finally {
				// Runs on every exit of the reader. It keeps the error counter, so consecutive
				// connection failures keep counting.
				closeSocketAndResetState(new KSEngineQueryProcessingException(new KSEngineShutdownException("KS engine bridge was shut down while processing")), false);
			}
		};
	}

	private Runnable createSubmissionSender() {
		return () -> {
			while (!shutdownRequested.get() ) {
				try {
					// poll with timeout so the shutdown flag is checked regularly
					KSQueryTask task = queryQueue.poll(5, TimeUnit.SECONDS);
					// A timeout just loops again to recheck the shutdown flag.
					if (task == null) {
						continue;
					}
					LogService.getRoot().log(Level.FINER, "KS engine query found, waiting until KS engine can accept query");
					// A negative return means the phaser was terminated by a reset; otherwise the
					// wait ends once the previous query or the login has finished.
					if (submissionPhaser.awaitAdvance(phase.getAndIncrement()) < 0) {
						// the connection was reset while the query waited: it ends like the running one
						task.markException(new KSEngineShutdownException("KS engine connection was closed before the query was sent"));
						completeQueryTaskAsync(task);
						continue;
					}

					// currentTask is set before the query is written, so the reader can attribute
					// the first response line.
					currentTask = task;
					setSocketStatus(SocketStatus.BUSY);
					LogService.getRoot().log(Level.FINE, "KS engine query submitted");
					String processedQuery = currentTask.getQuery().getProcessedQuery();
					if (KSEngineSettings.INSTANCE.getDebugMode() == KSDebugMode.QUERY || KSEngineSettings.INSTANCE.getDebugMode() == KSDebugMode.ALL) {
						System.out.println("Submitted query >>> " + processedQuery);
					}
					out.println(processedQuery);
					// On a failed write the task goes to the tail of the queue, behind any queries
					// offered since.
					if (out.checkError()) {
						LogService.getRoot().log(Level.WARNING, "KS engine query could not be submitted, will put it back into query queue");
						if (!queryQueue.offer(currentTask)) {
							LogService.getRoot().log(Level.SEVERE, "KS engine query could not be put back into queue because it was full, discarding!");
						}
					}
				} catch (InterruptedException e) {
					// The interrupt flag is restored; the loop still ends only when the shutdown
					// flag is set.
					Thread.currentThread().interrupt();
				}
			}
		};
	}

	private void completeCurrentTask() {
		// The final state follows from what was read: result lines mean success, error lines mean
		// error, and nothing read means empty.
		if (currentTask.isReadingResult()) {
			currentTask.markSuccessful();
		} else if (currentTask.isReadingError()) {
			currentTask.markError();
		} else {
			currentTask.markEmpty();
		}
		KSQueryTask completedTask = currentTask;
		currentTask = null;
		completeQueryTaskAsync(completedTask);
		// READY followed by arrive() advances the phase and releases the submitter waiting for the
		// next query.
		setSocketStatus(SocketStatus.READY);
		submissionPhaser.arrive();
	}

	/**
	 * The task must be in a completion state
	 *
	 * @param task
	 *            the task to compute the result of
	 */
	private void completeQueryTaskAsync(KSQueryTask task) {
		// The future runs on its own daemon thread, so parsing the result never blocks the reader.
		Thread resultComputation = new Thread(task.getFutureTask());
		resultComputation.setDaemon(true);
		resultComputation.setName("ks-engine-result-parser");
		resultComputation.start();
	}

	/**
	 * Only a real change notifies listeners, so setting the same status twice produces one event.
	 */
	private synchronized void setSocketStatus(SocketStatus status) {
		if (socketStatus != status) {
			socketStatus = status;
			notifyAllListeners(status);
		}
	}

	private void notifyListenersLoginFailure(Exception e) {
		synchronized (listenerList) {
			for (KSEngineSocketListener listener : listenerList) {
				notifyListener(() -> listener.socketLoginFailed(e));

			}
		}
	}

	private synchronized void notifyListenersConnectionFailure(int errorCount, Exception e) {
		synchronized (listenerList) {
			for (KSEngineSocketListener listener : listenerList) {
				notifyListener(() -> listener.socketConnectionFailed(errorCount, e));

			}
		}
	}

	private void notifyAllListeners(SocketStatus status) {
		synchronized (listenerList) {
			notifyListeners(listenerList, status);
		}
	}



	/**
	 * The parameter shadows the field, so one method serves both a single new listener and the
	 * whole list.
	 */
	private void notifyListeners(List<KSEngineSocketListener> listenerList, SocketStatus status) {
		for (KSEngineSocketListener listener : listenerList) {
			switch (status) {
				case CONNECTED:
					notifyListener(listener::socketConnected);
					break;
				case LOGGING_IN:
					// listeners are not notified about the login phase
					break;
				case READY:
					notifyListener(listener::socketReady);
					break;
				case BUSY:
					notifyListener(listener::socketBusy);
					break;
				case CLOSED:
					notifyListener(listener::socketClosed);
					break;
				default:
					LogService.getRoot().log(Level.WARNING,
							() -> String.format("KS engine socket status %s not handled, cannot notify listeners!", status));
					// return rather than break, so an unhandled status also skips the remaining
					// listeners.
					return;
			}
		}
	}

	private void notifyListener(Runnable r) {
		try {
			// submit throws RejectedExecutionException if the executor has been shut down; the
			// event is then only logged.
			listenerNotificationService.submit(r);
		} catch (RejectedExecutionException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to notify listener about KS engine lifecycle event", e);
		}
	}
}
