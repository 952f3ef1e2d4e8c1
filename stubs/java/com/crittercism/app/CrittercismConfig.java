/*
 * Stand-in for Crittercism's settings (com.crittercism.app.CrittercismConfig).
 */
package com.crittercism.app;

/**
 * Only keeps the NDK flag for toString's log text.
 */
public class CrittercismConfig {
	private boolean mNdkCrashReporting = false;

	public void setNdkCrashReportingEnabled(boolean enabled) {
		mNdkCrashReporting = enabled;
	}

	@Override
	public String toString() {
		return "ndkCrashReporting=" + mNdkCrashReporting;
	}
}
