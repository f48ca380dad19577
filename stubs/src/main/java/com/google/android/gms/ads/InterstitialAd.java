// Stand-in for AdMob (play-services-ads): an ad service, and no ad server is here. Loads report no
// fill (ERROR_CODE_NO_FILL) to the listener, posted on the main thread. Called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Never loads, so isLoaded() stays false and show() does nothing.
 */
public final class InterstitialAd {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    @Nullable
    private AdListener mAdListener;

    public InterstitialAd(@NonNull Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Does not check that an ad unit ID was set, unlike the library, which throws
     * IllegalStateException without one.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        mMainHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
