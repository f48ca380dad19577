// Stand-in for AdMob (play-services-ads): an ad service, and no ad server is here. Loads report no
// fill (ERROR_CODE_NO_FILL) to the listener, posted on the main thread. Called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.support.annotation.NonNull;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Nothing to set up without an ad server.
     */
    public static void initialize(@NonNull Context context, @NonNull String applicationCode) {
    }
}
