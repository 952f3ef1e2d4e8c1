/*
 * Stand-in for AdColony's rewarded (V4VC) listener (com.jirbo.adcolony.AdColonyV4VCListener).
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
