/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.gui.tools;

/**
 * A background task of the studio, named by its key. Here {@link #start()} runs it on a new daemon thread.
 */
public abstract class ProgressThread implements Runnable {

	private final String key;

	public ProgressThread(String key) {
		this.key = key;
	}

	public void start() {
		Thread thread = new Thread(this, "ProgressThread-" + key);
		thread.setDaemon(true);
		thread.start();
	}
}
