/*
 * Stand-in for the ad service's AdListener: not the real ad library. AdView tells it when its
 * (placeholder) ad has loaded.
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is declared; the real AdListener also has callbacks such as onAdFailedToLoad.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
