/*
 * Stand-in for Crittercism's user data callback (com.crittercism.app.CritterCallback).
 */
package com.crittercism.app;

public interface CritterCallback {
	void onCritterDataReceived(CritterUserData userData);
}
