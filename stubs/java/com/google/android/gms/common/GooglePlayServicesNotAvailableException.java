/*
 * Stand-in for Play services' "not available" error
 * (com.google.android.gms.common.GooglePlayServicesNotAvailableException).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
