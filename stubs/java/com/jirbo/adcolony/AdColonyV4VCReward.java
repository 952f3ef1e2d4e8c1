/*
 * Stand-in for AdColony's reward (com.jirbo.adcolony.AdColonyV4VCReward): whether a rewarded video
 * of a zone earned its reward.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
	private final String mZoneId;
	private final boolean mSuccess;

	AdColonyV4VCReward(String zoneId, boolean success) {
		mZoneId = zoneId;
		mSuccess = success;
	}

	public boolean success() {
		return mSuccess;
	}

	@Override
	public String toString() {
		return "reward of zone " + mZoneId + (mSuccess ? ": earned" : ": not earned");
	}
}
