/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

/**
 * The studio's shutdown hooks: here each hook runs in its own JVM shutdown hook.
 */
public final class ShutdownHooks {

	private ShutdownHooks() {
	}

	public static void addShutdownHook(Runnable hook) {
		Runtime.getRuntime().addShutdownHook(new Thread(hook, "shutdown hook"));
	}
}
