/*
 * Plain stand-in for the KS engine server (Lanveto's decision-tree engine), which can't be had:
 * it listens on the loopback address, logs a client in and answers its statements, one a line.
 */
package com.lanveto.ksengine.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in KS engine. It listens on the loopback address only, tolerates connections that close at once (the
 * bridge's probe), logs a client in with the {@code Mining Location} of its login line, then answers one statement a
 * line with an {@link Answer} followed by {@code #?! ready ksquery}. It never closes an idle connection and sends
 * nothing unasked.
 */
public final class StandInKSEngine implements AutoCloseable {

	private static final String READY_LOGIN = "#?! ready kslogin";
	private static final String READY_QUERY = "#?! ready ksquery";
	private static final String LOCATION_KEY = "Mining Location=";

	/** The statement families, asked in this order; the first answer that is not {@code null} is sent. */
	private final List<StatementHandler> handlers = List.of(
			new WorkspaceStatements(),
			new ModelStatements(),
			new StatisticsStatements()
	);

	private final ServerSocket serverSocket;
	private final AtomicInteger resultCounter = new AtomicInteger();

	/**
	 * Starts listening on the given port of the loopback address.
	 *
	 * @param port
	 * 		the port, 0 for any free one
	 */
	public StandInKSEngine(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		startThread("stand-in-ks-engine", this::accept);
	}

	/** @return the port it listens on */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Stops listening; open connections end when their client closes them. */
	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				startThread("stand-in-ks-engine-connection", () -> serve(socket));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try (socket;
			 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			 PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			out.println(READY_LOGIN);
			String login = in.readLine();
			if (login == null) {
				return;
			}
			int start = login.indexOf(LOCATION_KEY);
			if (start < 0) {
				send(out, Answer.error("Login failed: no " + LOCATION_KEY + " given"));
				return;
			}
			int end = login.indexOf(';', start);
			Path location = Paths.get(login.substring(start + LOCATION_KEY.length(), end < 0 ? login.length() : end));
			out.println(READY_QUERY);
			for (String statement = in.readLine(); statement != null; statement = in.readLine()) {
				send(out, answer(statement.trim(), location));
				out.println(READY_QUERY);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private Answer answer(String statement, Path location) {
		try {
			for (StatementHandler handler : handlers) {
				Answer answer;
				synchronized (handlers) {
					answer = handler.handle(statement, location);
				}
				if (answer != null) {
					return answer;
				}
			}
			return Answer.error("Unknown statement: " + statement);
		} catch (IOException | RuntimeException e) {
			return Answer.error("Statement failed: " + e);
		}
	}

	private void send(PrintWriter out, Answer answer) {
		answer.lines(Integer.toString(resultCounter.incrementAndGet())).forEach(out::println);
	}

	private static void startThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}
}
