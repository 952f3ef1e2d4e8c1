/*
 * Stand-in for AdColony's rewarded video (com.jirbo.adcolony.AdColonyV4VCAd) of one zone.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
	private final String mZoneId;

	public AdColonyV4VCAd(String zoneId) {
		mZoneId = zoneId;
	}

	public boolean isReady() {
		return AdColony.isReady(mZoneId);
	}

	public void show() {
		AdColony.play(mZoneId);
	}
}
