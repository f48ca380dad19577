/*
 * Launch screen that settles ad consent and then opens MainActivity. A saved CONSENT_CHECK flag
 * sends the user straight on. Without the flag it asks the consent SDK for the current status and
 * either records it or, inside the EEA or at an unknown location, loads and shows a consent form.
 * Every path ends in gotoMainActivity. The flag is written only once a status is known or the form
 * has closed. The failure paths set personalized ads without saving it, so the check runs again on
 * the next launch.
 */
package com.drareno.drareno.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.utils.SharedPrefManager;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Kept as a field so that showForm can reach the form from inside the load callback.
     */
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_screen);
        // The flag defaults to false, so a first launch always runs the consent check.
        if (!SharedPrefManager.getSharedPrefs(this).getBoolean(Constants.CONSENT_CHECK, false))
            checkForConsent();
        else
            gotoMainActivity();
    }

    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    // A known status is saved as checked, so later launches skip the network
                    // request.
                    case PERSONALIZED:
                        SharedPrefManager.getSharedPrefs(ConsentActivity.this).edit().putBoolean(Constants.CONSENT_CHECK, true).apply();
                        showPersonalizedAds();
                        gotoMainActivity();
                        break;
                    case NON_PERSONALIZED:
                        SharedPrefManager.getSharedPrefs(ConsentActivity.this).edit().putBoolean(Constants.CONSENT_CHECK, true).apply();
                        showNonPersonalizedAds();
                        gotoMainActivity();
                        break;
                    // An UNKNOWN status shows the form only when the SDK places the request in the
                    // EEA or cannot tell. Elsewhere it is treated as personalized and saved as
                    // checked.
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            SharedPrefManager.getSharedPrefs(ConsentActivity.this).edit().putBoolean(Constants.CONSENT_CHECK, true).apply();
                            showPersonalizedAds();
                            gotoMainActivity();
                        }
                        break;
                    // Any other status sets personalized ads but leaves the flag unset.
                    default:
                        showPersonalizedAds();
                        gotoMainActivity();
                }
            }

            // A failed update falls back to personalized ads without saving the flag, so the next
            // launch retries.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                showPersonalizedAds();
                gotoMainActivity();
            }
        });
    }

    /**
     * finish() removes this screen, so pressing back in MainActivity does not return here.
     */
    private void gotoMainActivity() {
        startActivity(new Intent(ConsentActivity.this, MainActivity.class));
        finish();
    }

    private void requestConsent() {
        // If building the URL throws, privacyUrl stays null and is passed to the builder as it is.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://apps-privacy.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers both personalized and non-personalized choices, and the result arrives
        // in onConsentFormClosed.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    // showForm returns false only when form is null, and in that case the user
                    // continues with personalized ads.
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (!showForm()) {
                            showPersonalizedAds();
                            gotoMainActivity();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    // The flag is saved whatever the choice. An ad-free preference leaves the SDK
                    // status unchanged, and UNKNOWN is stored as non-personalized. Every outcome
                    // then opens MainActivity.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        SharedPrefManager.getSharedPrefs(ConsentActivity.this).edit().putBoolean(Constants.CONSENT_CHECK, true).apply();
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                        gotoMainActivity();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        showPersonalizedAds();
                        gotoMainActivity();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Loading is asynchronous; the form is shown from onConsentFormLoaded, not here.
        form.load();
    }

    /**
     * Only records PERSONALIZED as the SDK's consent status; nothing is displayed.
     */
    private void showPersonalizedAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private void showNonPersonalizedAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    /**
     * Returns true whenever a form exists, even when the activity is finishing and the form is not
     * shown.
     */
    private boolean showForm() {
        if (form == null) {
            return false;
        }

        if (!isFinishing()) {
            form.show();
        }
        return true;
    }
}
