// Stand-in for AdMob (play-services-ads): an ad service, and no ad server is here. Loads report no
// fill (ERROR_CODE_NO_FILL) to the listener, posted on the main thread. Called members only.
package com.google.android.gms.ads;

/**
 * Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
