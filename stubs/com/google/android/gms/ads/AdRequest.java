/*
 * Stand-in for the ad service's AdRequest: not the real ad library. It only gathers the test
 * device ids that the app names; no request leaves the device.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	private final List<String> mTestDevices;

	private AdRequest(List<String> pTestDevices) {
		mTestDevices = pTestDevices;
	}

	public static class Builder {
		private final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String pDeviceId) {
			mTestDevices.add(pDeviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new ArrayList<String>(mTestDevices));
		}
	}
}
