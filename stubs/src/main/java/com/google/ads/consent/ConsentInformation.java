// Stand-in for the Google consent SDK (com.google.ads.consent): not served by the registry, and it is
// the client of an ad service. Status kept in the app's preferences; the form is a local dialog.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Holds no state of its own: the status lives in the preferences file below, so every instance
 * (and every new Application in tests) reads the same stored value.
 */
public class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    @NonNull
    private final SharedPreferences mPrefs;

    private ConsentInformation(@NonNull Context context) {
        Context app = context.getApplicationContext();
        mPrefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public static ConsentInformation getInstance(@NonNull Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Nothing to look up: answers the stored status, posted on the main thread.
     */
    public void requestConsentInfoUpdate(@NonNull String[] publisherIds,
                                         @NonNull ConsentInfoUpdateListener listener) {
        // Never fails and ignores publisherIds; the library asks its server for the status and can
        // answer through onFailedToUpdateConsentInfo.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    /**
     * No location service here, so the location is unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(@NonNull ConsentStatus consentStatus) {
        mPrefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    @NonNull
    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPrefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }
}
