/*
 * Stand-in for the Facebook Android SDK 3.x FacebookRequestError (com.facebook): the error the
 * Graph API answered a request with (what Response.getError() returns).
 */
package com.facebook;

public final class FacebookRequestError {
	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: " + errorType
				+ ", errorMessage: " + errorMessage + "}";
	}
}
