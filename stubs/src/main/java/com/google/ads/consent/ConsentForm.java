// Stand-in for the Google consent SDK (com.google.ads.consent): not served by the registry, and it is
// the client of an ad service. Status kept in the app's preferences; the form is a local dialog.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;

/**
 * An android.app.AlertDialog with one button per offered choice: positive "Personalized ads",
 * negative "Non-personalized ads". A tap closes the form with that status through the listener,
 * which stores it.
 */
public class ConsentForm {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Context mContext;
    @Nullable
    private final ConsentFormListener mListener;
    private final boolean mPersonalized;
    private final boolean mNonPersonalized;
    private boolean mLoaded;

    private ConsentForm(@NonNull Builder builder) {
        mContext = builder.mContext;
        mListener = builder.mListener;
        mPersonalized = builder.mPersonalized;
        mNonPersonalized = builder.mNonPersonalized;
    }

    /**
     * Nothing to fetch: reports loaded, posted on the main thread.
     */
    public void load() {
        mMainHandler.post(() -> {
            mLoaded = true;
            if (mListener != null) mListener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!mLoaded) {
            if (mListener != null) mListener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("Ads consent")
                .setMessage("How would you like ads to be shown?")
                .setCancelable(false);
        if (mPersonalized) {
            builder.setPositiveButton("Personalized ads", (d, w) -> close(ConsentStatus.PERSONALIZED));
        }
        if (mNonPersonalized) {
            builder.setNegativeButton("Non-personalized ads", (d, w) -> close(ConsentStatus.NON_PERSONALIZED));
        }
        builder.show();
        if (mListener != null) mListener.onConsentFormOpened();
    }

    private void close(@NonNull ConsentStatus status) {
        // userPrefersAdFree is always false because this dialog offers no ad-free choice; the
        // library's form can offer one through withAdFreeOption and reports true when it is
        // picked.
        if (mListener != null) mListener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        @NonNull
        private final Context mContext;
        @Nullable
        private ConsentFormListener mListener;
        private boolean mPersonalized;
        private boolean mNonPersonalized;

        /**
         * The privacy policy URL is not shown: the dialog has no web view.
         */
        public Builder(@NonNull Context context, @Nullable URL privacyPolicyUrl) {
            // A null URL is accepted here, unlike the library's ConsentForm, which rejects it with
            // IllegalArgumentException.
            mContext = context;
        }

        public Builder withListener(@Nullable ConsentFormListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            mPersonalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            mNonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
