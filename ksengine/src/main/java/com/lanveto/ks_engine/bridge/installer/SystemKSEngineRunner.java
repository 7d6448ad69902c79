/*
 * Launches the engine as an operating system process from a subclass-supplied ProcessBuilder,
 * waits briefly to see whether it dies, and stores the live process so the status and shutdown
 * calls act on it. Every public method synchronizes on the instance, so these calls never
 * interleave on the shared process field.
 */
package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.exception.KSEngineStartupException;
import com.solrevex.tools.LogService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Base {@link KSEngineInstaller} that starts and stops the KS Engine as an operating system process
 * from the engine folder.
 *
 */
abstract class SystemKSEngineRunner implements KSEngineInstaller {
    final Path targetFolder;

    /**
     * Null until a start passes the liveness check, and reset to null only by a shutdown that saw
     * the process exit.
     */
    private Process process;

    SystemKSEngineRunner(Path targetFolder) {
        this.targetFolder = targetFolder;
    }

    @Override
    public synchronized boolean isKSEngineRunning() {
        if (process == null) {
            return false;
        }
        return process.isAlive();
    }

    @Override
    public synchronized void startKSEngine(int port) throws KSEngineStartupException {
        try {
            Process exec = getPlatformProcessBuilder(targetFolder, port).start();

            // A process still alive after 1500 ms counts as started, though it is not checked for
            // readiness. An interrupt ends the wait early and keeps the thread's interrupt flag
            // set.
            waitForStartup(exec);

            if (!exec.isAlive()) {
                String errorOutput = "";
                // available() counts only bytes already buffered, so a silent exit yields an empty
                // error text in the exception.
                if (exec.getErrorStream().available() > 0) {
                    errorOutput = new BufferedReader(new InputStreamReader(exec.getErrorStream())).lines().collect(Collectors.joining("\n"));
                } else {
                    LogService.getRoot().log(Level.WARNING, "No error stream available for failed engine startup");
                }

                // exitValue() cannot throw here because the process is known to have exited.
                throw new KSEngineStartupException("engine terminated abnormally with exit value " + exec.exitValue()
                        + ": " + errorOutput);
            }

            process = exec;
        } catch (IOException e) {
            throw new KSEngineStartupException("failed to start the engine", e);
        }
    }

    abstract ProcessBuilder getPlatformProcessBuilder(Path engineFolder, int port);

    /**
     * Give process a maximum of 1500 ms to fail.
     */
    private static void waitForStartup(Process process) {
        try {
            process.waitFor(1500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized boolean isKSEngineShutdownPossible() {
        return process != null;
    }

    @Override
    public synchronized void shutdownKSEngine() throws KSEngineShutdownException {
        if (process == null) {
            return;
        }

        // destroy() only requests termination, so the process gets up to five more seconds to
        // exit.
        process.destroy();
        if (process.isAlive()) {
            try {
                process.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new KSEngineShutdownException("waiting for engine shutdown was interrupted");
            }
        }
        if (process.isAlive()) {
            // The process is kept, so a later shutdown call can retry.
            throw new KSEngineShutdownException("failed to shutdown engine process");
        } else {
            this.process = null;
        }
    }
}
