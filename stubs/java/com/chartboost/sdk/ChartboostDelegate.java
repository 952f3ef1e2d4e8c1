/*
 * Stand-in for Chartboost's delegate (com.chartboost.sdk.ChartboostDelegate): the rewarded video
 * callbacks the app overrides; each does nothing unless overridden.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
	public void didDisplayRewardedVideo(String location) {
	}

	public void didCompleteRewardedVideo(String location, int reward) {
	}

	public void didCloseRewardedVideo(String location) {
	}

	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
	}
}
