/*
 * Stand-in for Crittercism's user data (com.crittercism.app.CritterUserData): what a
 * CritterUserDataRequest asked for.
 */
package com.crittercism.app;

public class CritterUserData {
	private final boolean mCrashedOnLastLoad;

	CritterUserData(boolean crashedOnLastLoad) {
		mCrashedOnLastLoad = crashedOnLastLoad;
	}

	public boolean crashedOnLastLoad() {
		return mCrashedOnLastLoad;
	}
}
