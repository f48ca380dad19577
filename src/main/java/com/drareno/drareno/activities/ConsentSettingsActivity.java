/*
 * Settings screen with a button that loads and shows the ad consent form again, so the user can
 * change the choice made at launch. On close it updates the SDK status as the launch screen does,
 * but it writes no preference flag and does not leave the screen. Load and form errors show a
 * toast. Any action bar item, including the up arrow, goes back.
 */
package com.drareno.drareno.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.drareno.drareno.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentSettingsActivity extends AppCompatActivity {

    private ConsentForm form;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        initUI();
    }

    private void initUI() {
        // Assumes the theme supplies a support action bar; getSupportActionBar() returning null
        // would throw here.
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each click builds and loads a new form that replaces the previous one in the field.
        findViewById(R.id.adsConsentBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestConsent();
            }
        });
    }

    /**
     * If the URL cannot be built, the builder receives null.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://apps-privacy.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    // The toast appears only when no form exists and the activity is still alive
                    // to show it.
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (!showForm() && !isFinishing()) {
                            Toast.makeText(ConsentSettingsActivity.this,
                                    "Something went wrong! Please try again.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    // An ad-free preference leaves the stored status unchanged, and UNKNOWN is
                    // stored as non-personalized. The user stays on this screen afterwards.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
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
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Toast.makeText(ConsentSettingsActivity.this,
                                "Something went wrong! Please try again.",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }

    private void showPersonalizedAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private void showNonPersonalizedAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    /**
     * Builds a new Bundle on each call holding "npa" set to "1", the extra an ad request carries
     * to ask for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Returns true whenever a form exists, even when the activity is finishing and nothing is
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


    /**
     * Every menu item, not only home, triggers back navigation before the superclass handling
     * runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
