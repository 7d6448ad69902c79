package com.lanveto.ks_engine.bridge;

/**
 * Reordering constants changes their ordinal() and values() order.
 */
enum SocketStatus {
	/**
	 * Waiting for login credentials
	 */
	CONNECTED,

	/**
	 * Logging in with credentials
	 */
	LOGGING_IN,

	/**
	 * Ready for submission
	 */
	READY,

	/**
	 * Waiting for KS engine
	 */
	BUSY,

	/**
	 * Connection was closed
	 */
	CLOSED;
}
