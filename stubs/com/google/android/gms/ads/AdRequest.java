/*
 * Stand-in for the ad service's AdRequest: not the real ad library. No request leaves the device,
 * so the test device ids that the app names are taken and not kept.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * The id is dropped here; the real builder records it so that device gets test ads.
		 */
		public Builder addTestDevice(String pDeviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
