/*
 * Stand-in for the Facebook Android SDK 3.x FacebookException (com.facebook): an error reported
 * by the SDK (a failed login, a dialog that ended without sending).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
