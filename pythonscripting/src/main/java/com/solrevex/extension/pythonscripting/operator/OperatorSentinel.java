package com.solrevex.extension.pythonscripting.operator;

import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessStoppedException;

/**
 * Watches an operator while it waits for a script: when the user stops the process, the sentinel calls its stop
 * action, which cancels the script.
 */
public final class OperatorSentinel {

    private static final long CHECK_INTERVAL_MILLISECONDS = 100;

    private OperatorSentinel() {
        throw new AssertionError("Static utility class must not be instantiated.");
    }

    /**
     * Starts watching the operator until the returned sentinel is closed.
     *
     * @param operator the operator, or {@code null}: then nothing is watched
     * @param onStop the action run once when the process is stopped
     * @return the sentinel, to be closed when the script has ended
     */
    public static Sentinel scheduleSentinel(Operator operator, Runnable onStop) {
        Sentinel sentinel = new Sentinel();
        if (operator != null) {
            Thread thread = new Thread(() -> {
                try {
                    while (!sentinel.closed) {
                        operator.checkForStop();
                        Thread.sleep(CHECK_INTERVAL_MILLISECONDS);
                    }
                } catch (ProcessStoppedException e) {
                    onStop.run();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, "Python operator sentinel");
            thread.setDaemon(true);
            thread.start();
        }
        return sentinel;
    }

    /**
     * Ends the watch when closed.
     */
    public static final class Sentinel implements AutoCloseable {

        private volatile boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }
}
