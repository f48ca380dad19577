// Stand-in for AdMob (play-services-ads): an ad service, and no ad server is here. Loads report no
// fill (ERROR_CODE_NO_FILL) to the listener, posted on the main thread. Called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner that stays empty. The callers set the listener after loadAd, so the result is posted
 * and reaches whichever listener is set when it runs.
 */
public class AdView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdSize mAdSize;
    @Nullable
    private AdListener mAdListener;
    @Nullable
    private AdRequest mLastAdRequest;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Does not check that the ad unit ID and ad size were set first, unlike the library, whose
     * loadAd throws IllegalStateException if either is missing.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        mLastAdRequest = adRequest;
        mMainHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /**
     * Stand-in only: the request last passed to loadAd, for tests to read its extras.
     */
    @Nullable
    public AdRequest getLastAdRequest() {
        return mLastAdRequest;
    }

    public void resume() {
    }

    public void pause() {
    }

    /**
     * A destroyed banner tells its listener nothing more.
     */
    public void destroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
    }
}
