/*
 * Static helpers for an AdMob banner view: setUpAds starts a load and shows the view only after a
 * load succeeds, while the other helpers pass resume, pause and destroy on to the view.
 */
package com.lorsatec.utils.ads;

import android.view.View;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GooglePlayServicesAds {

    // The banner stays hidden until an ad has been loaded
    public static void setUpAds(final AdView adView, AdRequest adRequest) {
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void resumeAds(AdView adView) {
        // Each lifecycle helper does nothing when given a null view.
        if (adView != null) {
            adView.resume();
        }
    }

    public static void pauseAds(AdView adView) {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void destroyAds(AdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }
}
