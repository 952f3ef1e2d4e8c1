/*
 * Stand-in for Chartboost's errors (com.chartboost.sdk.Model.CBError): why an impression failed.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		/** Nothing to load: the SDK was started without an app id and signature. */
		NO_AD_FOUND
	}
}
