// Stand-in for the Google consent SDK (com.google.ads.consent): not served by the registry, and it is
// the client of an ad service. Status kept in the app's preferences; the form is a local dialog.
package com.google.ads.consent;

/**
 * Every callback does nothing unless overridden.
 */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
