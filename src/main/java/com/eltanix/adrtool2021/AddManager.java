package com.eltanix.adrtool2021;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for requesting, loading, showing and handling callbacks about ads.
 */
public class AddManager {

    private static final Logger log = LoggerFactory.getLogger(AddManager.class);

    private final Activity activity;
    /**
     * Non-null only from a successful load until the ad is shown, dismissed or fails to show.
     */
    private InterstitialAd mInterstitialAd;

    public AddManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Check if ad is ready to be shown.
     *
     * @return true if activity and ad are not null. (not null means they are ready and loaded)
     */
    public boolean isAddReadyToShow() {
        // Ready means an ad has loaded and has not yet been shown.
        return (activity != null && mInterstitialAd != null);
    }

    /**
     * Shows ad.
     */
    public void showAdd() {
        if (isAddReadyToShow()) {
            // Does nothing without a loaded ad, and it never starts a new load.
            mInterstitialAd.show(activity);
        }
    }

    /**
     * Method for initializing ad (request, loading and callback handling).
     */
    public void initInterstitialAd() {

        // Skips a new request while a loaded ad is still waiting to be shown.
        if (isAddReadyToShow()) {
            // Already initialized.
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // The activity must be non-null here, since it supplies both the context and the ad unit
        // id.
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id_splash), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Each callback below clears the reference, so a loaded ad is shown at
                        // most once. Another ad needs a new initInterstitialAd call.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                mInterstitialAd = null;
                                log.debug("The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                mInterstitialAd = null;
                                log.debug("The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                mInterstitialAd = null;
                                log.debug("The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        log.error("Ad failed to load: {}", loadAdError.getMessage());
                        // Leaves the manager not ready, so a later initInterstitialAd call will
                        // request again.
                        mInterstitialAd = null;
                    }
                }
        );
    }
}
