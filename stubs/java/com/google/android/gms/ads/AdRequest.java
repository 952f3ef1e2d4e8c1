/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest), made by its
 * Builder; this app sets nothing on it.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
