/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools;

/**
 * The studio's permission checks for code that only the studio itself may run.
 */
public final class SecurityTools {

	private static final RuntimePermission INTERNAL_PERMISSION = new RuntimePermission("accessSolreVexInternals");

	private SecurityTools() {
	}

	/**
	 * @throws SecurityException
	 * 		if a security manager is installed and denies the studio's internal permission
	 */
	@SuppressWarnings("removal")
	public static void requireInternalPermission() {
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null) {
			securityManager.checkPermission(INTERNAL_PERMISSION);
		}
	}
}
