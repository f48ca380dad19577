// Stand-in for AdMob (play-services-ads): an ad service, and no ad server is here. Loads report no
// fill (ERROR_CODE_NO_FILL) to the listener, posted on the main thread. Called members only.
package com.google.ads.mediation.admob;

/**
 * Only a key: AdRequest.Builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
