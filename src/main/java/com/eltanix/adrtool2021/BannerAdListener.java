/*
 * Reacts to banner ad lifecycle callbacks for the owning MainActivity. A successful load makes its
 * adView visible. Failures, opens, clicks and closes are only written to MainActivity's shared
 * debug logger.
 */
package com.eltanix.adrtool2021;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class BannerAdListener extends AdListener {

    final MainActivity mainActivity;

    BannerAdListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    // ads listener
    @Override
    public void onAdLoaded() {
        // Only a successful load reveals the banner; after a failed load the view keeps the
        // visibility the layout gave it.
        mainActivity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        MainActivity.log.debug("Banner ad failed to load", loadAdError);
    }

    @Override
    public void onAdOpened() {
        MainActivity.log.debug("Banner ad opened");
    }

    @Override
    public void onAdClicked() {
        MainActivity.log.debug("Banner ad clicked");
    }

    @Override
    public void onAdClosed() {
        MainActivity.log.debug("Banner ad closed");
    }
}
