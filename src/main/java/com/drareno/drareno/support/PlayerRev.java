/*
 * Holds at most one interstitial ad in a static field: loading replaces it with a new ad, and
 * showing works only once that ad reports it has loaded.
 */
package com.drareno.drareno.support;

import android.content.Context;
import android.support.annotation.Nullable;

import com.drareno.drareno.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad of the app. Callers load one ahead and show it at a later action
 * if it has loaded by then.
 */
public final class PlayerRev {

    @Nullable
    private static InterstitialAd sInterstitialAd;

    private PlayerRev() {}

    /**
     * A null context (a detached fragment's activity) does nothing.
     */
    public static void loadInterstitialAd(@Nullable Context context) {
        if (context == null) return;
        // The application context keeps this static ad from holding on to an activity.
        sInterstitialAd = new InterstitialAd(context.getApplicationContext());
        sInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        sInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True only when a loaded ad was shown; false tells the caller to load one for next time.
     */
    public static boolean showInterstitialAd() {
        // Never null-safe by chance: before any load the field is null and the call returns false.
        if (sInterstitialAd != null && sInterstitialAd.isLoaded()) {
            sInterstitialAd.show();
            return true;
        }
        return false;
    }
}
